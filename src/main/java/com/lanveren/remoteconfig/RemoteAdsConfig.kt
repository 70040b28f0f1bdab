package com.lanveren.remoteconfig

/**
 * Immutable holder for one remote ad configuration; being a data class, equality and copy() cover
 * every field, so adding a property changes equals, hashCode and destructuring order.
 */
data class RemoteAdsConfig(
    val success: Boolean,
    val adsEnabled: Boolean,
    val appName: String,
    val packageName: String,
    val playStoreUrl: String,
    val admobAppId: String,
    val bannerId: String,
    val interstitialId: String,
    val appOpenId: String,
    val startIoEnabled: Boolean,
    val startIoAppId: String,
    val startIoBannerEnabled: Boolean,
    val startIoInterstitialEnabled: Boolean,
    val startIoTestAdsEnabled: Boolean,
    val startIoPercentage: Int,
    val houseAdsEnabled: Boolean,
    val houseAdMode: String,
    val houseAdPercentage: Int,
    val houseFallbackPermanent: Boolean,
    val houseBannerUrl: String,
    val houseBannerVideoUrl: String,
    val houseFullscreenUrl: String,
    val houseVideoUrl: String,
    val houseClickUrl: String,
    val houseAds: List<HouseAdCreative>,
)
