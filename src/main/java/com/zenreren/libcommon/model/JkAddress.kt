package com.zenreren.libcommon.model

import android.os.Bundle

/**
 * The fields of a geocoded android.location.Address; extras is left out of JSON.
 */
data class JkAddress(
    var featureName: String? = null,
    var maxAddressLineIndex: Int = -1,
    var adminArea: String? = null,
    var subAdminArea: String? = null,
    var locality: String? = null,
    var subLocality: String? = null,
    var thoroughfare: String? = null,
    var subThoroughfare: String? = null,
    var premises: String? = null,
    var postalCode: String? = null,
    var countryCode: String? = null,
    var countryName: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var hasLatitude: Boolean = false,
    var hasLongitude: Boolean = false,
    var phone: String? = null,
    var url: String? = null,
    @Transient var extras: Bundle? = null
)
