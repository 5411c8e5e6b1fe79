package de.welranex.ladecheck

import kotlin.math.abs

object Compare {
    /** Toleranz, ab der zwei Messungen nicht mehr „vergleichbar“ sind (Prozent). */
    const val LEVEL_TOLERANCE = 15
    const val TEMP_TOLERANCE_C = 8.0

    /** Ab diesem Ladezustand ist ein geringerer Strom normal und KEIN Kabel-Befund. */
    const val HIGH_LEVEL = 80

    /** Ratio-Grenzen für „ähnlich stark / etwas geringer / deutlich geringer“. */
    const val SIMILAR_FROM = 0.90
    const val WEAKER_FROM = 0.70

    /** Variationskoeffizient, ab dem der Strom als „stark schwankend“ gemeldet wird. */
    const val HIGH_CV = 0.35

    /**
     * Only measurements with stats and at least one current sample take part; with none the result
     * is empty. Output is sorted by median current, strongest first.
     */
    fun rate(list: List<Measurement>): List<Rated> {
        val charging = list.mapNotNull { m ->
            m.stats?.takeIf { it.currentCount > 0 }?.let { m to it }
        }
        if (charging.isEmpty()) return emptyList()
        // Cannot fail, because the list was checked to be non-empty.
        val best = charging.maxByOrNull { it.second.medianMa }!!
        val multi = charging.size >= 2

        return charging.map { (m, s) ->
            val ratio = if (best.second.medianMa > 0) s.medianMa / best.second.medianMa else 0.0
            val notes = mutableListOf<String>()
            var caveat = false

            // A single measurement is compared with itself here, so these checks never add a note
            // for it.
            if (m !== best.first || !multi) {
                // Gegen die stärkste Messung – nicht gegen sich selbst.
                if (abs(s.levelStart - best.second.levelStart) > LEVEL_TOLERANCE) {
                    caveat = true
                    notes +=
                        "Der Ladezustand zu Beginn (${s.levelStart} Prozent) weicht stark von der stärksten Messung " +
                        "(${best.second.levelStart} Prozent) ab."
                }
                if (abs(s.tempStartC - best.second.tempStartC) > TEMP_TOLERANCE_C) {
                    caveat = true
                    notes += "Die Starttemperatur weicht stark von der stärksten Messung ab."
                }
            }
            // Über die Messung hinweg: erreicht sie den Bereich, in dem der Strom
            // von selbst sinkt, ist ein niedrigerer Mittelwert KEIN Kabel-Befund.
            if (s.levelStart >= HIGH_LEVEL || s.levelEnd >= HIGH_LEVEL) {
                caveat = true
                notes +=
                    "Ab etwa $HIGH_LEVEL Prozent Ladezustand sinkt der Ladestrom normalerweise von selbst."
            }
            // Only a note: this does not set caveat.
            if (s.cv > HIGH_CV) {
                notes +=
                    "Der Strom schwankte stark. Das kann an der Ladesteuerung oder an einem wackeligen Kontakt liegen; ein Beweis ist es nicht."
            }

            val rating = when {
                !multi -> Rating.NONE
                // Identity check: if medians are equal, only the one picked as best rates BEST.
                m === best.first -> Rating.BEST
                ratio >= SIMILAR_FROM -> Rating.SIMILAR
                ratio >= WEAKER_FROM -> Rating.WEAKER
                else -> Rating.MUCH_WEAKER
            }
            Rated(m, s, rating, ratio, caveat, notes)
        }.sortedByDescending { it.stats.medianMa }
    }
}
