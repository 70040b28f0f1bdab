package com.lanveren.neonkoipondlivewallpaper.ui

import android.app.Activity
import android.view.ViewGroup

/**
 * Placeholder hooks only; every body is intentionally empty and no ads are
 * initialized, loaded or shown.
 */
object AdMobPlaceholders {
    /**
     * Empty hook; it takes the activity but does nothing with it.
     */
    fun prepareForFutureIntegration(@Suppress("UNUSED_PARAMETER") activity: Activity) {
    }

    /**
     * Empty hook; the container is left untouched.
     */
    fun attachFutureBanner(@Suppress("UNUSED_PARAMETER") container: ViewGroup) {
    }

    fun prepareFutureAppOpenAd(@Suppress("UNUSED_PARAMETER") activity: Activity) {
    }

    fun showFutureInterstitial(@Suppress("UNUSED_PARAMETER") activity: Activity) {
    }
}
