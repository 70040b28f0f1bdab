/*
 * Drives the real SettingsActivity under Robolectric. The tests check that it is the app's only
 * launcher entry, that its sliders and radio groups open on the stored values, and that user input
 * on them is saved through WallpaperSettings. Views are found by walking the tree under the
 * content view in layout order, so the tests depend on the order in which onCreate adds them.
 */
package com.lanveren.neonkoipondlivewallpaper.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import com.lanveren.neonkoipondlivewallpaper.settings.BackgroundChoice
import com.lanveren.neonkoipondlivewallpaper.settings.GlowColorChoice
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun openScreen(): View =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<View>(android.R.id.content)!!

    private fun View.withDescendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).withDescendants() } else emptyList()

    @Test
    fun slidersShowTheSavedValuesAndSaveWhatTheUserMoves() {
        val launcher = context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName), 0,
        ).single()
        assertEquals(SettingsActivity::class.java.name, launcher.activityInfo.name)

        WallpaperSettings.setSwimSpeed(context, 70)
        val sliders = openScreen().withDescendants().filterIsInstance<SeekBar>()
        // With nothing else saved, koi amount and ripple strength open at 45 and 58. The swim
        // speed opens at the 70 saved above.
        assertEquals(listOf(45, 70, 58), sliders.map { it.progress })
        assertEquals(listOf(100, 100, 100), sliders.map { it.max })

        // A key press moves a focused slider by max / 20, as the user's D-pad does.
        val right = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        sliders.forEach { it.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right) }
        val saved = WallpaperSettings.read(context)
        // Each slider rose by 100 / 20 = 5 (45 to 50, 70 to 75, 58 to 63). The new values were
        // stored because a key press counts as a move from the user.
        assertEquals(listOf(50, 75, 63), listOf(saved.koiAmount, saved.swimSpeed, saved.rippleStrength))
    }

    @Test
    fun selectorsShowTheSavedChoicesAndSaveANewOne() {
        WallpaperSettings.setGlowColor(context, GlowColorChoice.PINK)
        // The first two RadioGroups in tree order are the background group and then the
        // glow-colour group, as onCreate adds them.
        val (backgrounds, glowColors) = openScreen().withDescendants().filterIsInstance<RadioGroup>()
        // When nothing is checked, the id is View.NO_ID, findViewById returns null, and so the tag
        // is null too.
        fun RadioGroup.checkedTag() = findViewById<RadioButton>(checkedRadioButtonId)?.tag
        assertEquals(BackgroundChoice.LOTUS.id, backgrounds.checkedTag())
        assertEquals(GlowColorChoice.PINK.id, glowColors.checkedTag())

        // The buttons carry the choice ids as tags. The values read back below show that a click
        // reaches WallpaperSettings.
        backgrounds.findViewWithTag<RadioButton>(BackgroundChoice.MOONLIT.id)!!.performClick()
        glowColors.findViewWithTag<RadioButton>(GlowColorChoice.RAINBOW.id)!!.performClick()
        val saved = WallpaperSettings.read(context)
        assertEquals(BackgroundChoice.MOONLIT, saved.background)
        assertEquals(GlowColorChoice.RAINBOW, saved.glowColor)
    }
}
