/*
 * Lists the glow colors a user can pick, each pairing a stored id and a label with an RGB triple
 * of floats in 0..1; unknown ids map back to CYAN.
 */
package com.lanveren.neonkoipondlivewallpaper.settings

enum class GlowColorChoice(
    val id: String,
    val label: String,
    val rgb: FloatArray,
) {
    CYAN("cyan", "Cyan", floatArrayOf(0.20f, 0.95f, 1.0f)),
    PINK("pink", "Pink", floatArrayOf(1.0f, 0.35f, 0.78f)),
    PURPLE("purple", "Purple", floatArrayOf(0.68f, 0.38f, 1.0f)),
    BLUE("blue", "Blue", floatArrayOf(0.28f, 0.58f, 1.0f)),
    GREEN("green", "Green", floatArrayOf(0.28f, 1.0f, 0.56f)),
    GOLD("gold", "Gold", floatArrayOf(1.0f, 0.78f, 0.24f)),
    WHITE("white", "White", floatArrayOf(1.0f, 1.0f, 1.0f)),
    /**
     * Same rgb as WHITE, so code that reads only rgb cannot tell these two apart.
     */
    RAINBOW("rainbow", "Rainbow", floatArrayOf(1.0f, 1.0f, 1.0f)),
    ;

    companion object {
        fun fromId(id: String): GlowColorChoice =
            entries.firstOrNull { it.id == id } ?: CYAN
    }
}
