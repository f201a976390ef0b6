/*
 * A plain stand-in of the phone's geocoding service, which Robolectric lacks: every position is
 * found in the place set here, and none when no province is set.
 */
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PhoneGeocoder {

    public static String province = "北京市";
    public static String city = "北京市";
    public static String district = "东城区";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (province == null) {
            return null;
        }
        Address address = new Address(Locale.CHINA);
        address.setCountryCode("CN");
        address.setCountryName("中国");
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return List.of(address);
    }
}
