package com.lanveren.remoteconfig

/**
 * One house ad from the remote config's `house_ads.ads` list.
 */
data class HouseAdCreative(
    val id: Int,
    val slot: Int,
    val title: String,
    val bannerUrl: String,
    val bannerVideoUrl: String,
    val fullscreenUrl: String,
    val videoUrl: String,
    val clickUrl: String,
)
