/*
 * Tests RemoteAdsConfigClient against a local AdsConfigServer on a free loopback port. The server
 * serves JSON files from stubs/app-config keyed by package name and records track.php requests.
 * The system property remoteconfig.baseUrl points the client at that server; it is set before each
 * test and cleared after. fetch passes one handler as both callbacks, so a test gets either the
 * parsed config or the exception the client reported.
 */
package com.lanveren.remoteconfig

import AdsConfigServer
import android.content.Context
import android.content.ContextWrapper
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteAdsConfigClientTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, which port() reads back. The constructor starts the
     * server, so it is listening once this field is set.
     */
    private val server = AdsConfigServer(0, Paths.get("stubs", "app-config"))
    private val baseUrl = "http://127.0.0.1:${server.port()}/appsadmin/api"

    @Before
    fun pointClientAtStandIn() {
        // This is set before each test because @After clears it and fetchErrorPaths replaces it.
        System.setProperty("remoteconfig.baseUrl", baseUrl)
    }

    @After
    fun stopStandIn() {
        System.clearProperty("remoteconfig.baseUrl")
        // JUnit builds a new instance for each test, so each test has its own server to stop here.
        server.stop()
    }

    /** Fetches on the client's thread and waits for whichever callback it calls. */
    private fun fetch(from: Context = context): Any {
        val done = CountDownLatch(1)
        var outcome: Any? = null
        // Both callbacks store into outcome and then release the latch. The latch makes the client
        // thread's write visible to the read after await.
        RemoteAdsConfigClient.fetch(from, { outcome = it; done.countDown() }, { outcome = it; done.countDown() })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // !! fails the test if the client passed null to its callback.
        return outcome!!
    }

    @Test
    fun fetchReturnsTheStoredConfig() {
        val config = fetch() as RemoteAdsConfig
        assertTrue(config.success)
        assertEquals("Neon Koi Pond", config.appName)
        assertEquals("test-admob-banner", config.admobBannerId)
        assertEquals(30, config.startioPercentage)
        assertFalse(config.startioInterstitialEnabled)
        assertEquals("mixed", config.houseAdsMode)
        assertFalse(config.houseAdsPermanentFallback)
        // The two house ads come back in the order the config lists them.
        assertEquals(listOf(11, 12), config.houseAds.map { it.id })
        assertEquals("https://ads.example/house/12/click", config.houseAds[1].clickUrl)
    }

    @Test
    fun fetchErrorPaths() {
        val unknownApp = object : ContextWrapper(context) {
            override fun getPackageName() = "com.example.unknown"
        }
        // The server has no file for this package and answers 404 with a JSON body. The client
        // reports that as defaults for the package (success false, fallback mode, banner enabled,
        // no house ads) rather than as an error.
        val defaults = fetch(unknownApp) as RemoteAdsConfig
        assertFalse(defaults.success)
        assertEquals("com.example.unknown", defaults.packageName)
        assertEquals("fallback", defaults.houseAdsMode)
        assertTrue(defaults.startioBannerEnabled)
        assertTrue(defaults.houseAds.isEmpty())

        // The stand-in's own 404 page for a path it does not serve is not JSON.
        System.setProperty("remoteconfig.baseUrl", "http://127.0.0.1:${server.port()}/elsewhere")
        // No context matches /elsewhere, so the server's built-in 404 page comes back and the
        // client reports an exception.
        assertTrue(fetch() is Exception)
    }

    @Test
    fun trackHouseAdReportsImpressionsAndClicksOnly() {
        RemoteAdsConfigClient.trackHouseAd(context, "impression", 11)
        RemoteAdsConfigClient.trackHouseAd(context, "click", 12)
        // An event other than impression or click is not sent, so hits must hold only the first
        // two calls.
        RemoteAdsConfigClient.trackHouseAd(context, "dismiss", 13)
        fetch() // the client's single thread has sent every earlier request once this returns
        assertEquals(
            listOf("impression" to "11", "click" to "12"),
            server.hits.map { it["event"] to it["house_ad_id"] },
        )
        // Every request carries the calling context's package name.
        assertTrue(server.hits.all { it["package"] == context.packageName })
    }
}
