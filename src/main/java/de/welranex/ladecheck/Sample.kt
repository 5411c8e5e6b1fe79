package de.welranex.ladecheck

/** Eine aufgezeichnete Messprobe. */
data class Sample(
    val tSec: Int,
    val rawCurrent: Long,
    val voltageMv: Int,
    val tempDeci: Int,
    val level: Int,
    val plugged: Int,
    val status: Int,
)
