package de.welranex.ladecheck

/**
 * Farbwerte eines Themes der App.
 */
class Palette(
    val bg: Int,
    val surface: Int,
    val text: Int,
    val sub: Int,
    val accent: Int,
    val onAccent: Int,
    val line: Int,
    val red: Int,
    val orange: Int,
    val amber: Int,
    val green: Int
)
