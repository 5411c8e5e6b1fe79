/*
 * Unit tests for the rule objects: live hint thresholds, unit detection and conversion to mA,
 * Sample to Row, verdict order, statistics, comparison ratings and caveats, the JSON codec, CSV
 * escaping and the Store file. They run under Robolectric because Store needs a Context. rows()
 * builds rows whose second equals their index at 4000 mV, and meas() wraps them in an MA
 * measurement using the id as its label.
 */
package de.welranex.ladecheck

import android.os.BatteryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Short alias for the no-current marker, used both as input and as expected output.
     */
    private val none = Row.NO_CURRENT

    private fun rows(vararg ma: Int, level: Int = 30, temp: Int = 300, charging: Boolean = true) =
        ma.mapIndexed { i, a -> Row(i, a, 4000, temp, level, charging) }
    private fun meas(id: String, rows: List<Row>) = Measurement(id, id, 0L, 2, CurrentUnit.MA, rows)

    @Test
    fun liveHintBounds() {
        // Both bounds are inclusive: 38.0 and 42.0 still count as middle, 42.1 as high; the watt
        // tones below work the same way.
        assertEquals(listOf(0, 1, 1, 2), listOf(37.9, 38.0, 42.0, 42.1).map(LiveHints::tempTone))
        assertEquals(listOf(0, 1, 1, 2), listOf(4.9, 5.0, 15.0, 15.1).map(LiveHints::wattTone))
        // The throttle hint starts at exactly 80 percent.
        assertNull(LiveHints.throttle(79))
        assertTrue(LiveHints.throttle(80)!!.contains("80 Prozent"))
    }

    @Test
    fun unitsDetectAndConvert() {
        assertEquals(CurrentUnit.MA, Units.detect(listOf(450, -500, 1_500_000)))
        assertEquals(CurrentUnit.UA, Units.detect(listOf(0, Long.MIN_VALUE, Int.MIN_VALUE.toLong(), 450, 1_500_000)))
        // Readings of only 0 and Long.MIN_VALUE give no unit.
        assertEquals(CurrentUnit.UNKNOWN, Units.detect(listOf(0, Long.MIN_VALUE)))
        // Microamps lose their sign and are cut toward zero: -1 999 µA → 1 mA.
        assertEquals(1, Units.toMa(-1_999, CurrentUnit.UA))
        assertEquals(15_000, Units.toMa(15_000, CurrentUnit.MA))
        // 15 000 mA is the largest accepted value; 15 001 and 0 both count as no current.
        assertEquals(none, Units.toMa(15_001, CurrentUnit.MA))
        assertEquals(none, Units.toMa(0, CurrentUnit.MA))
        assertEquals(none, Units.toMa(500, CurrentUnit.UNKNOWN))
    }

    @Test
    fun sampleToRow() {
        // -1 500 000 µA becomes 1500 mA, and the charging flag follows the CHARGING status.
        val charging = Sample(3, -1_500_000, 4000, 300, 40, 2, BatteryManager.BATTERY_STATUS_CHARGING)
        assertEquals(Row(3, 1500, 4000, 300, 40, true), charging.toRow(CurrentUnit.UA))
        val full = charging.copy(rawCurrent = 0, status = BatteryManager.BATTERY_STATUS_FULL)
        assertEquals(Row(3, none, 4000, 300, 40, false), full.toRow(CurrentUnit.UA))
    }

    @Test
    fun verdictBranchesInOrder() {
        fun v(r: List<Row>) = Stats.verdict(Stats.of(r))
        // An empty run reports NO_CURRENT before anything else.
        assertEquals(Verdict.NO_CURRENT, v(emptyList()))
        assertEquals(Verdict.NO_CURRENT, v(rows(none, none, charging = false)))
        // Only one of three rows is charging, and that is judged before length, so this short run
        // is not TOO_SHORT.
        assertEquals(Verdict.NOT_CHARGING, v(rows(500) + rows(500, 500, charging = false)))
        // 19 rows are too short, so 20 is the minimum.
        assertEquals(Verdict.TOO_SHORT, v(rows(*IntArray(19) { 500 })))
        // 20 rows, 16 charging with current and 4 idle without it, still pass.
        assertEquals(Verdict.OK, v(rows(*IntArray(16) { 500 }) + rows(none, none, none, none, charging = false)))
    }

    @Test
    fun statsOf() {
        assertEquals(200.0, Stats.of(rows(300, 100, 200))!!.medianMa, 0.0)
        // Median of the four currents 100, 200, 300, 400 is (200 + 300) / 2 = 250. Average watts
        // are 250 mA × 4.0 V / 1000 = 1.0. Duration is the last second, 9, and 5 of 6 rows are
        // charging.
        val s = Stats.of(rows(400, none, 100, 300, 200) + Row(9, none, 4000, 300, 30, false))!!
        assertEquals(250.0, s.medianMa, 0.0)
        assertEquals(6, s.count)
        assertEquals(4, s.currentCount)
        assertEquals(1.0, s.avgWatt, 1e-9)
        assertEquals(9, s.durationSec)
        assertEquals(5 / 6.0, s.chargingShare, 1e-9)
    }

    @Test
    fun compareRatings() {
        assertEquals(Rating.NONE, Compare.rate(listOf(meas("a", rows(1000)))).single().rating)
        val rated = Compare.rate(listOf(
            meas("much", rows(699)), meas("similar", rows(900)), meas("best", rows(1000)),
            meas("weaker", rows(700)), meas("dead", rows(none)),
        ))
        // Sorted strongest first; the run without current is left out entirely.
        assertEquals(listOf("best", "similar", "weaker", "much"), rated.map { it.m.id })
        assertEquals(listOf(Rating.BEST, Rating.SIMILAR, Rating.WEAKER, Rating.MUCH_WEAKER), rated.map { it.rating })
        // 700 / 1000 = 0.7 still counts as WEAKER, while 699 falls to MUCH_WEAKER.
        assertEquals(0.7, rated[2].ratioToBest, 1e-9)
        assertTrue(rated.none { it.limited || it.notes.isNotEmpty() })
    }

    @Test
    fun compareCaveatsAndNotes() {
        val best = meas("best", rows(1000, 1000, level = 30, temp = 300))
        fun rate(other: List<Row>) = Compare.rate(listOf(best, meas("o", other))).first { it.m.id == "o" }
        // A gap of 15 percent in level and 8.0 °C in temperature keeps a run comparable; 16
        // percent or 8.1 °C makes it limited.
        assertFalse(rate(rows(900, level = 45, temp = 380)).limited)
        assertTrue(rate(rows(900, level = 46)).limited)
        assertTrue(rate(rows(900, temp = 381)).limited)
        val high = Compare.rate(listOf(meas("high", rows(1000, level = 80)))).single()
        assertTrue(high.limited && high.notes.single().startsWith("Ab etwa 80 Prozent"))
        // A strongly swinging current adds a note but does not limit the comparison.
        val jumpy = rate(rows(1200, 300))
        assertFalse(jumpy.limited)
        assertTrue(jumpy.notes.single().startsWith("Der Strom schwankte stark"))
    }

    @Test
    fun codecRoundTripAndDefects() {
        val m = Measurement("abc_1-2", "x".repeat(100), 5L, 1, CurrentUnit.UA, rows(500, none))
        // The round trip keeps everything except the label, which comes back cut to 80 characters.
        assertEquals(listOf(m.copy(label = "x".repeat(80))), MeasurementCodec.fromJson(MeasurementCodec.toJson(listOf(m))))
        val read = MeasurementCodec.fromJson("""{"measurements":[
            {"id":"bad id","rows":[[0,1,2,3,4,1]]},
            {"id":"empty","rows":[]},
            {"id":"short","rows":[[0,1,2,3,4]]},
            {"id":"ok","unit":"AMPERE","rows":[[0,-5,2,3,4,1],[1,1,2,3,4]]}]}""")
        // Entries with an id containing a space, no rows or only short rows are dropped. In "ok",
        // the five-field row is skipped, the unknown unit becomes UNKNOWN, -5 becomes no current,
        // and missing fields take defaults.
        assertEquals(listOf(Measurement("ok", "", 0L, 0, CurrentUnit.UNKNOWN, listOf(Row(0, none, 2, 3, 4, true)))), read)
    }

    @Test
    fun csvRowsAndSafety() {
        val csv = Csv.of(meas("=SUM(A1)", listOf(Row(7, none, 4012, 315, 41, false))))
        // A name that starts like a formula gets an apostrophe in front.
        assertTrue(csv.contains("# Name;'=SUM(A1)\r\n"))
        // No current leaves the field empty, and 315 tenths of a degree become 31,50.
        assertTrue(csv.endsWith("\r\n7;;4012;31,50;41;nein\r\n"))
        // Leading +, - and @ get an apostrophe; a semicolon becomes a comma, and CR and LF each
        // become a space.
        assertEquals(listOf("'+1", "'-1", "'@a", "a,b  c"), listOf("+1", "-1", "@a", "a;b\r\nc").map(Csv::safe))
    }

    @Test
    fun storeMovesBrokenFileAsideAndKeepsNewest() {
        val ctx = RuntimeEnvironment.getApplication()
        val store = Store(ctx)
        File(ctx.filesDir, "messungen.json").writeText("{kaputt")
        // Unreadable JSON loads as empty, and the file is moved aside under a "messungen.defekt-"
        // name.
        assertEquals(emptyList<Measurement>(), store.load())
        assertTrue(ctx.filesDir.list()!!.any { it.startsWith("messungen.defekt-") })
        repeat(Store.MAX_MEASUREMENTS + 1) { store.add(meas("m$it", rows(500))) }
        val kept = store.load().map { it.id }
        assertEquals(Store.MAX_MEASUREMENTS, kept.size)
        // One add over the limit drops the oldest, m0, so m1 comes first.
        assertEquals("m1", kept.first())
        store.save(emptyList())
        // Two threads adding 20 each must end with all 40 stored, so no concurrent add may be
        // lost.
        val adders = (0..1).map { t -> Thread { repeat(20) { store.add(meas("t$t-$it", rows(500))) } } }
        adders.forEach { it.start() }
        adders.forEach { it.join() }
        assertEquals(40, store.load().size)
    }
}
