/*
 * Builds a vertical radio list of the background choices, pre-checks the stored one, and saves
 * each new check straight to WallpaperSettings. Each button's tag carries its choice id, which the
 * group listener maps back to a BackgroundChoice.
 */
package com.lanveren.neonkoipondlivewallpaper.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lanveren.neonkoipondlivewallpaper.settings.BackgroundChoice
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings

object BackgroundSelector {
    fun create(context: Context): RadioGroup {
        val selected = WallpaperSettings.read(context).background
        return RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            BackgroundChoice.entries.forEachIndexed { index, choice ->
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
                // The listener is set once, while the first button is added. Adding a pre-checked
                // later button then makes the group report it, which saves the stored choice
                // again.
                if (index == 0) {
                    setOnCheckedChangeListener { group, checkedId ->
                        val radioButton = group.findViewById<RadioButton>(checkedId)
                        // A missing button or a tag that is not a String leaves the setting
                        // unchanged.
                        val selectedId = radioButton?.tag as? String
                        if (selectedId != null) {
                            WallpaperSettings.setBackground(context, BackgroundChoice.fromId(selectedId))
                        }
                    }
                }
            }
        }
    }
}
