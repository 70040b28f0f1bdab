/*
 * Builds the wallpaper's settings screen in code, without a layout file, as a scrollable vertical
 * column of labelled controls. The three sliders start from values read once from
 * WallpaperSettings in onCreate, and each one writes every change the user makes straight back
 * through its matching setter. The background and glow-colour pickers come from BackgroundSelector
 * and GlowColorSelector. AdMobPlaceholders is called twice before any view is built and once more
 * on the finished column.
 */
package com.lanveren.neonkoipondlivewallpaper.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.lanveren.neonkoipondlivewallpaper.R
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings

class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdMobPlaceholders.prepareForFutureIntegration(this)
        AdMobPlaceholders.prepareFutureAppOpenAd(this)

        // This is read only once, so the sliders keep these starting values and are not refreshed
        // if the settings change elsewhere while the screen is open.
        val settings = WallpaperSettings.read(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        root.addView(label(R.string.koi_amount))
        root.addView(slider(settings.koiAmount, WallpaperSettings::setKoiAmount))
        root.addView(label(R.string.swim_speed))
        root.addView(slider(settings.swimSpeed, WallpaperSettings::setSwimSpeed))
        root.addView(label(R.string.ripple_strength))
        root.addView(slider(settings.rippleStrength, WallpaperSettings::setRippleStrength))
        root.addView(label(R.string.background))
        root.addView(BackgroundSelector.create(this))
        root.addView(label(R.string.glow_color))
        root.addView(GlowColorSelector.create(this))
        AdMobPlaceholders.attachFutureBanner(root)
        // The ScrollView lets the column scroll when it is taller than the screen. ScrollView
        // takes a single child, which is why everything goes into root first.
        setContentView(ScrollView(this).apply { addView(root) })
    }

    private fun label(textRes: Int): TextView =
        TextView(this).apply {
            setText(textRes)
            textSize = 18f
            setTextColor(Color.WHITE)
            setPadding(0, 24, 0, 8)
        }

    private fun slider(value: Int, save: (Context, Int) -> Unit): SeekBar =
        SeekBar(this).apply {
            // 0 to 100 is the range the WallpaperSettings setters clamp to, so any slider position
            // is stored unchanged.
            max = 100
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only moves the user makes, by drag or key press, are saved, and each step is
                    // written at once rather than on release. Progress that code sets is not
                    // saved.
                    if (fromUser) save(this@SettingsActivity, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
}
