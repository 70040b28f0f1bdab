/*
 * Carries one remote ads setup as an immutable value, grouping per-network switches, identifiers,
 * percentage fields, creative URLs and a list of HouseAdCreative entries, with no logic beyond the
 * generated equals, hashCode, toString, copy and componentN functions.
 */
package com.lanveren.remoteconfig

/**
 * Every property is a non-null val with no default, so each one must be supplied on construction.
 */
data class RemoteAdsConfig(
    val success: Boolean,
    val adsEnabled: Boolean,
    val appName: String,
    val packageName: String,
    val playstoreUrl: String,
    val admobAppId: String,
    val admobBannerId: String,
    val admobInterstitialId: String,
    val admobAppOpenId: String,
    val startioEnabled: Boolean,
    val startioAppId: String,
    val startioBannerEnabled: Boolean,
    val startioInterstitialEnabled: Boolean,
    val startioTestAdsEnabled: Boolean,
    val startioPercentage: Int,
    val houseAdsEnabled: Boolean,
    val houseAdsMode: String,
    val houseAdsPercentage: Int,
    val houseAdsPermanentFallback: Boolean,
    val houseAdsBannerUrl: String,
    val houseAdsBannerVideoUrl: String,
    val houseAdsFullscreenUrl: String,
    val houseAdsVideoUrl: String,
    val houseAdsClickUrl: String,
    val houseAds: List<HouseAdCreative>,
)
