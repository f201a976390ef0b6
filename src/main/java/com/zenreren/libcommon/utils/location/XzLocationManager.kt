package com.zenreren.libcommon.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import java.io.IOException

import com.zenreren.libcommon.model.JkAddress
import com.zenreren.libcommon.permission.JkCheckPermissionUtil
import com.zenreren.libcommon.utils.JkLogUtils
import com.zenreren.libcommon.utils.JkToastUtils

/**
 * A singleton, so every caller shares one listener slot; startLocation registers a listener there
 * and stopLocation removes it.
 */
object XzLocationManager : LifecycleObserver {

    @JvmField
    var mLocationListener: LocationListener? = null

    /**
     * Lint's permission warning is suppressed because startLocation is the only caller and runs
     * the permission check before calling this.
     */
    @SuppressLint("MissingPermission")
    private fun location(
        context: Context,
        callback: IXzLocationCallback?
    ) {
        // Any Throwable from the steps below, such as a SecurityException from
        // requestLocationUpdates, is reported through the catch at the end.
        try {
            //1.获取到LocationManager
            val mLocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            stopLocation(context)
            //2.创建一个LocationListener
            mLocationListener = object : LocationListener {
                //当接收到位置改变的时候，就会回调这个方法
                override fun onLocationChanged(location: Location?) {
                    // The location parameter is nullable in this signature, so a null fix is
                    // reported as a failure.
                    if (location != null) {
                        val mGeocoder = Geocoder(context)
                        // An IOException from the geocoder becomes null and then follows the same
                        // "empty result" path as a lookup with no match.
                        val addresses = try {
                            // Requests at most one result, so only addresses[0] is ever used.
                            mGeocoder.getFromLocation(
                                location.latitude,
                                location.longitude,
                                1
                            )
                        } catch (e: IOException) {
                            null
                        }

                        if (!addresses.isNullOrEmpty()) {
                            val tempAddress = addresses[0]
                            // Copies the platform Address field by field into the app's own model,
                            // so callers never receive the android.location.Address object.
                            val mJkAddress = JkAddress()
                            mJkAddress.apply {
                                featureName = tempAddress.featureName
                                maxAddressLineIndex = tempAddress.maxAddressLineIndex
                                adminArea = tempAddress.adminArea
                                subAdminArea = tempAddress.subAdminArea
                                locality = tempAddress.locality
                                subLocality = tempAddress.subLocality
                                thoroughfare = tempAddress.thoroughfare
                                subThoroughfare = tempAddress.subThoroughfare
                                premises = tempAddress.premises
                                postalCode = tempAddress.postalCode
                                countryCode = tempAddress.countryCode
                                countryName = tempAddress.countryName
                                latitude = tempAddress.latitude
                                longitude = tempAddress.longitude
                                hasLatitude = tempAddress.hasLatitude()
                                hasLongitude = tempAddress.hasLongitude()
                                phone = tempAddress.phone
                                url = tempAddress.url
                                extras = tempAddress.extras
                            }
                            JkLogUtils.d("TAG", "tempAddress = $tempAddress")
                            JkLogUtils.d("TAG", "mJkAddress = $mJkAddress")
                            // The listener is not removed after a fix, so this callback can fire
                            // again on every later update.
                            callback?.locationResult(true, "定位成功", mJkAddress)
                        } else {
                            callback?.locationResult(false, "定位结果数据为空", null)
                        }
                    } else {
                        callback?.locationResult(false, "定位结果数据为空", null)
                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String?) {

                }

                override fun onProviderDisabled(provider: String?) {

                }
            }
            // When the location service is unavailable, neither branch runs and the callback is
            // never invoked.
            if (mLocationManager != null) {
                val allProviders = mLocationManager.getProviders(true)
                // Checks that at least one provider is enabled, then requests updates from the
                // network provider no more often than every 3000 ms and only after a move of at
                // least 1 metre.
                if (allProviders != null && allProviders.isNotEmpty()) {
                    //3.开始定位
                    mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        3000, 1f, mLocationListener
                    )
                } else {
                    // Reached when no provider is enabled.
                    callback?.locationResult(false, "没有可用的定位服务", null)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // If the exception has no message, toString on the null message sends the text "null".
            callback?.locationResult(false, e.message.toString(), null)
        }
    }

    /**
     * 开始定位
     * @param context
     * @param callback
     */
    fun startLocation(
        context: Context,
        callback: IXzLocationCallback?
    ) {
        // Fine and coarse location permissions are passed together; location starts only when
        // checkPermission returns true.
        if (JkCheckPermissionUtil.checkPermission(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        ) {
            location(context, callback)
        } else {
            // Denial is shown to the user as a toast and also reported to the caller.
            JkToastUtils.showCenterToast("没有定位权限")
            callback?.locationResult(false, "没有定位权限", null)
        }
    }

    /**
     * 停止定位监听
     */
    @SuppressLint("MissingPermission")
    fun stopLocation(context: Context) {
        // Failures while removing updates are silently ignored, so calling this with no active
        // listener is harmless.
        try {
            val mLocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            val listener = mLocationListener
            // The field is not cleared after removal, so a later call removes the same listener
            // again.
            if (listener != null && mLocationManager != null) {
                mLocationManager.removeUpdates(listener)//移除监听器
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Success is true only on the geocoded path, which is also the only place a non-null address
     * is passed; message defaults to an empty string.
     */
    interface IXzLocationCallback {
        fun locationResult(success: Boolean, message: String = "", address: JkAddress?)
    }
}
