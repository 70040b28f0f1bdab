/*
 * Checks WallpaperSettings on Robolectric's application context. The setters must clamp to 0..100,
 * the values derived on read must stay within fixed bounds even when the raw preferences lie
 * outside that range, and unknown stored ids must fall back to defaults.
 */
package com.lanveren.neonkoipondlivewallpaper.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpaperSettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun settersCoerceAndDerivedValuesHoldTheirClamps() {
        WallpaperSettings.setKoiAmount(context, 250)
        WallpaperSettings.setSwimSpeed(context, -5)
        WallpaperSettings.setRippleStrength(context, 101)
        val saved = WallpaperSettings.read(context)
        assertEquals(listOf(100, 0, 100), listOf(saved.koiAmount, saved.swimSpeed, saved.rippleStrength))

        val prefs = WallpaperSettings.prefs(context)
        // Writing the preferences directly skips the setters' clamp, so read has to bound the
        // derived values by itself. commit writes synchronously, so the next read sees 1000.
        prefs.edit().putInt("koi_amount", 1000).putInt("ripple_strength", 1000).commit()
        val high = WallpaperSettings.read(context)
        assertEquals(8, high.koiCount)
        // With a delta of 0, the value must equal 0.74f exactly.
        assertEquals(0.74f, high.rippleAlpha, 0f)
        assertEquals(224, high.particleCount)

        // At -100 the derived values must sit at their low ends: 2 koi, alpha 0.18 and 24
        // particles.
        prefs.edit().putInt("koi_amount", -100).putInt("ripple_strength", -100).commit()
        val low = WallpaperSettings.read(context)
        assertEquals(2, low.koiCount)
        assertEquals(0.18f, low.rippleAlpha, 0f)
        assertEquals(24, low.particleCount)
    }

    @Test
    fun unknownIdsFallBackToLotusAndCyan() {
        WallpaperSettings.prefs(context).edit().putString("background", "gone").putString("glow_color", "gone").commit()
        val settings = WallpaperSettings.read(context)
        assertEquals(BackgroundChoice.LOTUS, settings.background)
        assertEquals(GlowColorChoice.CYAN, settings.glowColor)
    }
}
