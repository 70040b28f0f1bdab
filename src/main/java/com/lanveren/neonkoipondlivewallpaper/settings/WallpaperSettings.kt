/*
 * Persists the wallpaper's user settings in one private SharedPreferences file and rebuilds them
 * as an immutable Snapshot. Setters clamp slider values to 0..100 and store enum choices by their
 * id. read fills in defaults for missing keys, and Snapshot derives the counts and factors used
 * for rendering from the raw stored values.
 */
package com.lanveren.neonkoipondlivewallpaper.settings

import android.content.Context
import android.content.SharedPreferences

object WallpaperSettings {
    private const val PREFS = "neon_koi_pond_settings"
    private const val KEY_KOI_AMOUNT = "koi_amount"
    private const val KEY_SWIM_SPEED = "swim_speed"
    private const val KEY_RIPPLE_STRENGTH = "ripple_strength"
    private const val KEY_BACKGROUND = "background"
    private const val KEY_GLOW_COLOR = "glow_color"

    const val DEFAULT_KOI_AMOUNT = 45
    const val DEFAULT_SWIM_SPEED = 42
    const val DEFAULT_RIPPLE_STRENGTH = 58

    data class Snapshot(
        val koiAmount: Int,
        val swimSpeed: Int,
        val rippleStrength: Int,
        val background: BackgroundChoice,
        val glowColor: GlowColorChoice,
    ) {
        /**
         * The default 45 gives 2 + 2 = 4 koi; the range 0..100 maps to 2..8, and 8 is reached only
         * from 96.
         */
        val koiCount: Int get() = (2 + (koiAmount / 16)).coerceIn(2, 8)
        /**
         * Not clamped: 0 gives 0.35, the default 42 gives 1.05, and 100 gives about 2.02.
         */
        val speedMultiplier: Float get() = 0.35f + (swimSpeed / 60f)
        /**
         * The default 58 gives about 0.50, and 100 gives about 0.736, so the upper bound only
         * bites for values above 100.
         */
        val rippleAlpha: Float get() = (0.18f + (rippleStrength / 180f)).coerceIn(0.18f, 0.74f)
        /**
         * The default 58 gives 140, and 100 gives exactly the 224 cap.
         */
        val particleCount: Int get() = (24 + (rippleStrength * 2)).coerceIn(24, 224)
    }

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun read(context: Context): Snapshot {
        val prefs = prefs(context)
        return Snapshot(
            koiAmount = prefs.getInt(KEY_KOI_AMOUNT, DEFAULT_KOI_AMOUNT),
            swimSpeed = prefs.getInt(KEY_SWIM_SPEED, DEFAULT_SWIM_SPEED),
            rippleStrength = prefs.getInt(KEY_RIPPLE_STRENGTH, DEFAULT_RIPPLE_STRENGTH),
            background = BackgroundChoice.fromId(
                prefs.getString(KEY_BACKGROUND, BackgroundChoice.LOTUS.id) ?: BackgroundChoice.LOTUS.id,
            ),
            glowColor = GlowColorChoice.fromId(
                prefs.getString(KEY_GLOW_COLOR, GlowColorChoice.CYAN.id) ?: GlowColorChoice.CYAN.id,
            ),
        )
    }

    fun setKoiAmount(context: Context, value: Int) {
        // apply commits asynchronously, and values outside 0..100 are clamped before they are
        // stored.
        prefs(context).edit().putInt(KEY_KOI_AMOUNT, value.coerceIn(0, 100)).apply()
    }

    fun setSwimSpeed(context: Context, value: Int) {
        prefs(context).edit().putInt(KEY_SWIM_SPEED, value.coerceIn(0, 100)).apply()
    }

    fun setRippleStrength(context: Context, value: Int) {
        prefs(context).edit().putInt(KEY_RIPPLE_STRENGTH, value.coerceIn(0, 100)).apply()
    }

    fun setBackground(context: Context, choice: BackgroundChoice) {
        prefs(context).edit().putString(KEY_BACKGROUND, choice.id).apply()
    }

    fun setGlowColor(context: Context, choice: GlowColorChoice) {
        prefs(context).edit().putString(KEY_GLOW_COLOR, choice.id).apply()
    }
}
