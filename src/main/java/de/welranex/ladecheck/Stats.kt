/*
 * Reduces a list of sampled rows to summary figures and judges whether they form a usable charging
 * measurement. of() computes current statistics only from samples with a usable current, while
 * voltage, temperature, level, duration and charging share are taken from the rows as given.
 * verdict() then checks the result against the thresholds in a fixed order.
 */
package de.welranex.ladecheck

import kotlin.math.sqrt

// Plausibilisierung + Statistik.

data class Stats(
    val count: Int,          // alle Proben
    val currentCount: Int,   // Proben mit gültigem Stromwert
    val medianMa: Double,
    val meanMa: Double,
    val minMa: Int,
    val maxMa: Int,
    val cv: Double,          // Streu-Koeffizient der Stromstärke
    val avgVolt: Double,
    val avgWatt: Double,
    val tempStartC: Double, val tempEndC: Double, val tempMaxC: Double,
    val levelStart: Int, val levelEnd: Int,
    val durationSec: Int,
    val chargingShare: Double,
) {
    companion object {
        const val MIN_SAMPLES = 20
        const val MIN_CHARGING_SHARE = 0.80

        /** Prüft eine Messung in dieser Reihenfolge: Strom, Laden, Dauer. */
        fun verdict(s: Stats?): Verdict = when {
            // The first matching case wins, so with chargingShare 0.5 and count 10 the result is
            // NOT_CHARGING, never TOO_SHORT.
            s == null || s.currentCount == 0 -> Verdict.NO_CURRENT
            s.chargingShare < MIN_CHARGING_SHARE -> Verdict.NOT_CHARGING
            s.count < MIN_SAMPLES -> Verdict.TOO_SHORT
            else -> Verdict.OK
        }

        fun of(rows: List<Row>): Stats? {
            // Returning here also protects first(), last() and maxOf below, which throw on an
            // empty list; verdict maps null to NO_CURRENT.
            if (rows.isEmpty()) return null
            // Row.NO_CURRENT marks a sample without a usable current (see Units.toMa), so those
            // samples count toward count but not currentCount.
            val ma = rows.filter { it.ma != Row.NO_CURRENT }.map { it.ma }
            val sorted = ma.sorted()
            val median = when {
                sorted.isEmpty() -> 0.0
                // For an even count the two middle values are averaged, e.g. [100, 200, 300, 400]
                // gives (200 + 300) / 2.0 = 250.0.
                sorted.size % 2 == 1 -> sorted[sorted.size / 2].toDouble()
                else -> (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2.0
            }
            val mean = if (ma.isEmpty()) 0.0 else ma.sum().toDouble() / ma.size
            // Population deviation (divides by n): [100, 300] gives mean 200, sd 100, cv 0.5.
            val sd = if (ma.size < 2) 0.0 else sqrt(ma.sumOf { (it - mean) * (it - mean) } / ma.size)
            val cv = if (mean > 0) sd / mean else 0.0
            // Rows with mv of zero or below are skipped, so they do not pull the voltage average
            // down.
            val volt = rows.filter { it.mv > 0 }.map { it.mv / 1000.0 }
            val avgVolt = if (volt.isNotEmpty()) volt.average() else 0.0
            // avgWatt is volts times mA over 1000, e.g. 5.0 V and 2000 mA give 10.0 W; duration
            // uses the first and last rows in list order.
            return Stats(
                count = rows.size, currentCount = ma.size,
                medianMa = median, meanMa = mean,
                minMa = sorted.firstOrNull() ?: 0, maxMa = sorted.lastOrNull() ?: 0,
                cv = cv, avgVolt = avgVolt, avgWatt = avgVolt * mean / 1000.0,
                tempStartC = rows.first().tempDeci / 10.0, tempEndC = rows.last().tempDeci / 10.0,
                tempMaxC = rows.maxOf { it.tempDeci } / 10.0,
                levelStart = rows.first().level, levelEnd = rows.last().level,
                durationSec = rows.last().tSec - rows.first().tSec,
                chargingShare = rows.count { it.charging }.toDouble() / rows.size,
            )
        }
    }
}
