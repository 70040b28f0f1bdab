/*
 * Builds a vertical radio list of the glow colors with the saved color pre-checked, and writes
 * each newly checked color through WallpaperSettings.setGlowColor. Buttons get generated view ids
 * and carry the choice id as their tag, which the listener reads back.
 */
package com.lanveren.neonkoipondlivewallpaper.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lanveren.neonkoipondlivewallpaper.settings.GlowColorChoice
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings

object GlowColorSelector {
    fun create(context: Context): RadioGroup {
        val selected = WallpaperSettings.read(context).glowColor
        return RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            GlowColorChoice.entries.forEachIndexed { index, choice ->
                addView(
                    RadioButton(context).apply {
                        id = View.generateViewId()
                        tag = choice.id
                        text = choice.label
                        textSize = 16f
                        setTextColor(Color.WHITE)
                        isChecked = choice == selected
                    },
                )
                // Registering only on the first iteration puts the listener in place before later
                // buttons join. A later pre-checked button then triggers it, and the current color
                // is written back unchanged.
                if (index == 0) {
                    setOnCheckedChangeListener { group, checkedId ->
                        val radioButton = group.findViewById<RadioButton>(checkedId)
                        // If the lookup finds no button or the tag is not a String, nothing is
                        // saved.
                        val selectedId = radioButton?.tag as? String
                        if (selectedId != null) {
                            WallpaperSettings.setGlowColor(context, GlowColorChoice.fromId(selectedId))
                        }
                    }
                }
            }
        }
    }
}
