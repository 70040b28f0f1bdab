/*
 * Lists the wallpaper backgrounds a user can pick, each pairing a stored id and a display label
 * with a drawable resource.
 */
package com.lanveren.neonkoipondlivewallpaper.settings

import com.lanveren.neonkoipondlivewallpaper.R

enum class BackgroundChoice(
    val id: String,
    val label: String,
    val drawableRes: Int,
) {
    LOTUS("lotus", "Neon Lotus", R.drawable.bg_lotus_neon),
    MOONLIT("moonlit", "Moonlit Pond", R.drawable.bg_moonlit_pond),
    CYBER_ZEN("cyber_zen", "Cyber Zen", R.drawable.bg_cyber_zen),
    ;

    companion object {
        /**
         * Unknown or stale ids fall back to LOTUS instead of failing.
         */
        fun fromId(id: String): BackgroundChoice =
            entries.firstOrNull { it.id == id } ?: LOTUS
    }
}
