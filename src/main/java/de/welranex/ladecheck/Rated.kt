package de.welranex.ladecheck

/**
 * Ein Messlauf samt eigener Auswertung und Einstufung.
 *
 * [ratioToBest] ist das Verhältnis zum besten Lauf.
 */
data class Rated(
    val m: Measurement,
    val stats: Stats,
    val rating: Rating,
    val ratioToBest: Double,
    val limited: Boolean,
    val notes: List<String>,
)
