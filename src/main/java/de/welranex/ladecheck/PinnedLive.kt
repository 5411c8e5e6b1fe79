package de.welranex.ladecheck

/**
 * Ein eingefrorener Live-Messwert als Referenz.
 * [watts] ist null, wenn keine Watt-Angabe vorliegt.
 */
data class PinnedLive(
    val watts: Double?,
    val ma: Int,
    val volt: Double,
    val tempC: Double,
    val level: Int,
) {
    fun cardText(): String {
        val w = watts?.let { Fmt.watt(it) } ?: "keine Watt-Angabe"
        // The NO_CURRENT sentinel is shown as text, so Int.MIN_VALUE never appears as a milliamp
        // value.
        val amp = if (ma == Row.NO_CURRENT) "kein Strom" else "$ma mA"
        return "Referenz: $w, $amp, ${Fmt.volt(volt)}, ${Fmt.temp(tempC)}, $level Prozent"
    }
}
