package de.welranex.ladecheck

import kotlin.math.abs

// Rohe Stromwerte liegen je nach Gerät in mA oder µA vor; die Einheit
// wird aus dem Median der Beträge abgeleitet.
object Units {

    const val MA_LIMIT = 12_000L
    const val MAX_PLAUSIBLE_MA = 15_000

    /**
     * Zero and both MIN_VALUE sentinels count as no reading.
     */
    fun isValid(raw: Long): Boolean =
        raw != Long.MIN_VALUE && raw != Int.MIN_VALUE.toLong() && raw != 0L

    /** Einheit aus einer Reihe von Sensorwerten ableiten (Median |Wert|). */
    fun detect(raws: List<Long>): CurrentUnit {
        val abs = raws.filter(::isValid).map { abs(it) }.sorted()
        if (abs.isEmpty()) return CurrentUnit.UNKNOWN
        // For an even count this takes the upper middle value.
        val median = abs[abs.size / 2]
        // A median of 450 is read as mA; 450000 is read as µA.
        return if (median <= MA_LIMIT) CurrentUnit.MA else CurrentUnit.UA
    }

    /** Sensorwert -> ganzzahlige positive Stromstärke in mA, sonst Row.NO_CURRENT. */
    fun toMa(raw: Long, unit: CurrentUnit): Int {
        if (!isValid(raw) || unit == CurrentUnit.UNKNOWN) return Row.NO_CURRENT
        var v = abs(raw)
        // Integer division truncates, so 1999 µA becomes 1 mA.
        if (unit == CurrentUnit.UA) v /= 1000
        if (v > MAX_PLAUSIBLE_MA) return Row.NO_CURRENT
        return v.toInt()
    }
}
