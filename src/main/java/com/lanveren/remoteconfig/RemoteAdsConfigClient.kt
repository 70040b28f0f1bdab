/*
 * Fetches per-app ad settings as JSON from a remote endpoint, turns them into a RemoteAdsConfig,
 * and reports house-ad impressions and clicks. Both public calls queue their network work on one
 * shared single-thread executor. That keeps requests off the caller's thread and runs them one at
 * a time in the order they were submitted. fetch reports back through onResult or onError on the
 * executor thread, while trackHouseAd returns nothing and drops failures.
 */
package com.lanveren.remoteconfig

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors
import org.json.JSONObject

object RemoteAdsConfigClient {
    private const val DEFAULT_BASE_URL = "https://www.ads-config.example/appsadmin/api"
    private const val ENDPOINT = "/app-config.php"
    private const val TRACK_ENDPOINT = "/track.php"
    /**
     * Shared by fetch and trackHouseAd, so a slow request delays every task queued behind it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The system property `remoteconfig.baseUrl` points the client at another server; it is read
     * for each request.
     */
    private fun baseUrl(): String = System.getProperty("remoteconfig.baseUrl") ?: DEFAULT_BASE_URL

    fun fetch(
        context: Context,
        onResult: (RemoteAdsConfig) -> Unit,
        onError: (Exception) -> Unit = {},
    ) {
        // Read on the caller's thread so that the queued task captures only this string, not the
        // Context.
        val packageName = context.packageName
        executor.execute {
            try {
                val encodedPackage = URLEncoder.encode(packageName, "UTF-8")
                val connection = URL("${baseUrl()}$ENDPOINT?package=$encodedPackage").openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 6_000
                connection.readTimeout = 6_000
                connection.setRequestProperty("Accept", "application/json")

                // Non-2xx bodies are still read and parsed as JSON. A non-JSON body, a null error
                // stream or a timeout throws and ends up in onError.
                val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
                val body = stream.bufferedReader().use { reader -> reader.readText() }
                connection.disconnect()

                val json = JSONObject(body)
                // A missing or non-object section becomes an empty object, so every field read
                // from it below falls back to its default.
                val admob = json.optJSONObject("admob") ?: JSONObject()
                val startio = json.optJSONObject("startio") ?: JSONObject()
                val houseAds = json.optJSONObject("house_ads") ?: JSONObject()

                val houseAdCreatives = mutableListOf<HouseAdCreative>()
                houseAds.optJSONArray("ads")?.let { adsArray ->
                    for (index in 0 until adsArray.length()) {
                        // Array entries that are not objects are skipped. Missing fields in an
                        // entry default to 0 or an empty string.
                        val ad = adsArray.optJSONObject(index) ?: continue
                        houseAdCreatives.add(
                            HouseAdCreative(
                                id = ad.optInt("id", 0),
                                slot = ad.optInt("slot", 0),
                                title = ad.optString("title", ""),
                                bannerUrl = ad.optString("banner_url", ""),
                                bannerVideoUrl = ad.optString("banner_video_url", ""),
                                fullscreenUrl = ad.optString("fullscreen_url", ""),
                                videoUrl = ad.optString("video_url", ""),
                                clickUrl = ad.optString("click_url", ""),
                            ),
                        )
                    }
                }

                // Both percentages are clamped to 0..100, so 150 becomes 100 and -5 becomes 0. A
                // missing package_name falls back to the app's own package. The Start.io banner
                // and interstitial flags and permanent_fallback default to true when absent.
                val config = RemoteAdsConfig(
                    success = json.optBoolean("success", false),
                    adsEnabled = json.optBoolean("ads_enabled", false),
                    appName = json.optString("app_name", ""),
                    packageName = json.optString("package_name", packageName),
                    playstoreUrl = json.optString("playstore_url", ""),
                    admobAppId = admob.optString("app_id", ""),
                    admobBannerId = admob.optString("banner_id", ""),
                    admobInterstitialId = admob.optString("interstitial_id", ""),
                    admobAppOpenId = admob.optString("app_open_id", ""),
                    startioEnabled = startio.optBoolean("enabled", false),
                    startioAppId = startio.optString("app_id", ""),
                    startioBannerEnabled = startio.optBoolean("banner_enabled", true),
                    startioInterstitialEnabled = startio.optBoolean("interstitial_enabled", true),
                    startioTestAdsEnabled = startio.optBoolean("test_ads_enabled", false),
                    startioPercentage = startio.optInt("percentage", 0).coerceIn(0, 100),
                    houseAdsEnabled = houseAds.optBoolean("enabled", false),
                    houseAdsMode = houseAds.optString("mode", "fallback"),
                    houseAdsPercentage = houseAds.optInt("percentage", 0).coerceIn(0, 100),
                    houseAdsPermanentFallback = houseAds.optBoolean("permanent_fallback", true),
                    houseAdsBannerUrl = houseAds.optString("banner_url", ""),
                    houseAdsBannerVideoUrl = houseAds.optString("banner_video_url", ""),
                    houseAdsFullscreenUrl = houseAds.optString("fullscreen_url", ""),
                    houseAdsVideoUrl = houseAds.optString("video_url", ""),
                    houseAdsClickUrl = houseAds.optString("click_url", ""),
                    houseAds = houseAdCreatives,
                )

                // Runs on the executor thread inside the try, so an exception thrown by onResult
                // is also passed to onError.
                onResult(config)
            } catch (error: Exception) {
                onError(error)
            }
        }
    }

    /**
     * Any event other than the two accepted strings returns before a task is queued. houseAdId
     * defaults to 0 when the caller gives none.
     */
    fun trackHouseAd(context: Context, event: String, houseAdId: Int = 0) {
        // Only impressions and clicks are reported.
        if (event != "impression" && event != "click") return
        val packageName = context.packageName
        executor.execute {
            // Best effort: failures are ignored.
            runCatching {
                val encodedPackage = URLEncoder.encode(packageName, "UTF-8")
                val encodedEvent = URLEncoder.encode(event, "UTF-8")
                // houseAdId is an Int, so it goes into the query without encoding, while the
                // package and event strings are URL-encoded.
                val connection = URL("${baseUrl()}$TRACK_ENDPOINT?package=$encodedPackage&event=$encodedEvent&house_ad_id=$houseAdId")
                    .openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 4_000
                connection.readTimeout = 4_000
                // Opening the input stream is what sends the request. The body is never read, and
                // a non-2xx status throws an exception that runCatching discards.
                connection.inputStream.close()
                connection.disconnect()
            }
        }
    }
}
