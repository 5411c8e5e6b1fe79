package de.welranex.ladecheck

/**
 * Alles, was eine Messung kennt; die Statistiken werden daraus abgeleitet.
 */
data class Measurement(
    val id: String,
    val label: String,
    val startedAt: Long,
    val plugType: Int,
    val unit: CurrentUnit,
    val rows: List<Row>
) {
    /** Einmalig aus den Zeilen berechnet, nicht gespeichert. */
    val stats: Stats? by lazy { Stats.of(rows) }
}
