/*
 * UI tests drive MainActivity under Robolectric. chargeOnUsb fakes a phone charging on USB through
 * a sticky battery broadcast plus a CURRENT_NOW value, idle() advances the main looper's clock so
 * the one-second tick runs, and views/texts/click find widgets by walking the decor view tree. The
 * tests cover the title and help dialog, live values and the pinned reference, saving and
 * rejecting recordings, and the saved list's comparison, CSV share and delete.
 */
package de.welranex.ladecheck

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Robolectrics Akku als Telefon an USB: 40 Prozent, 4,00 V, 30,0 °C, [raw] als Strom-Rohwert. */
fun chargeOnUsb(raw: Long, status: Int = BatteryManager.BATTERY_STATUS_CHARGING) {
    val app = RuntimeEnvironment.getApplication()
    // A sticky broadcast stays available, so later reads of ACTION_BATTERY_CHANGED see these
    // extras without any receiver running.
    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
        .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        .putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))
    // 1_500_000 shows up as 1500 mA in the tests, so this raw value is treated as microamps.
    shadowOf(app.getSystemService(BatteryManager::class.java))
        .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, raw)
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs create, start and resume, so the first tick has already been posted.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Each simulated second runs one tick, i.e. one refresh and, while recording, one sample.
     */
    private fun idle(sec: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sec))

    /**
     * Depth-first list that includes the root itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun MainActivity.texts() = views(window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Clicks the first button with exactly this label, which in a list of cards is the top card;
     * it throws if no such button exists.
     */
    private fun MainActivity.click(label: String) =
        views(window.decorView).first { it is Button && it.text == label }.performClick()

    @Test
    fun startShowsTitleAndHelp() {
        val a = start()
        assertTrue("DW Lade-Check" in a.texts())
        a.click("Nutzung")
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(dialog.message.contains("Mindestens 20 Sekunden"))
    }

    @Test
    fun liveValuesAndReference() {
        chargeOnUsb(1_500_000L)
        val a = start()
        // Right after start there is only one reading, so the settling hint must still show.
        assertTrue(a.texts().any { LiveHints.SETTLING in it })
        idle(5)
        val texts = a.texts()
        // 4,00 V × 1500 mA / 1000 = 6,0 W, in German decimal format.
        assertTrue("6,0 W" in texts)
        assertTrue(texts.any { it.startsWith("Strom: 1500 mA\n") })
        assertTrue(texts.none { LiveHints.SETTLING in it })
        a.click("Als Referenz merken")
        assertTrue("Referenz: 6,0 W, 1500 mA, 4,00 V, 30,0 °C, 40 Prozent" in a.texts())
    }

    @Test
    fun withoutBatteryNoCurrentIsShownAndPinned() {
        // Without chargeOnUsb the battery reports zeros, so no current is found and watts stay
        // empty.
        val a = start()
        assertTrue(a.texts().any { it.startsWith("Strom: kein Strom\n") })
        a.click("Als Referenz merken")
        assertTrue("Referenz: keine Watt-Angabe, kein Strom, 0,00 V, 0,0 °C, 0 Prozent" in a.texts())
    }

    @Test
    fun recordingSavesOkRunAndNamesFailedCheck() {
        chargeOnUsb(1_500_000L)
        val a = start()
        val store = Store(a)
        // Surrounding spaces check that the saved label is trimmed.
        views(a.window.decorView).filterIsInstance<EditText>().single().setText("  Kabel A ")
        a.click("Messung starten")
        idle(25)
        a.click("Messung beenden")
        val saved = store.load().single()
        assertEquals("Kabel A", saved.label)
        // 25 simulated seconds give 25 samples, stamped 0 to 24.
        assertEquals(25, saved.rows.size)
        assertEquals(Row(24, 1500, 4000, 300, 40, true), saved.rows.last())
        assertTrue("Kabel A" in a.texts())

        // Five samples fall below the 20-sample minimum, so the store still holds only the first
        // run.
        a.click("Messung starten")
        idle(5)
        a.click("Messung beenden")
        assertTrue("Nicht gespeichert: Die Messung war zu kurz (mindestens 20 Proben)." in a.texts())
        assertEquals(1, store.load().size)
    }

    @Test
    fun savedListComparesExportsAndDeletes() {
        val store = Store(RuntimeEnvironment.getApplication())
        fun m(id: String, ma: Int) =
            Measurement(id, "Kabel $id", 0L, 2, CurrentUnit.MA, List(25) { Row(it, ma, 4000, 300, 30, true) })
        // Saved out of order; 1000 mA ranks first, and 800 / 1000 gives 80 percent for B.
        store.save(listOf(m("B", 800), m("A", 1000)))
        val a = start()
        assertTrue("stärkste Messung" in a.texts())
        assertTrue("etwas geringer (80 Prozent der stärksten)" in a.texts())

        a.click("CSV teilen")
        // The chooser wraps the real send intent in EXTRA_INTENT.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Kabel A", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val csv = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // 300 tenths of a degree appear as 30,00, and the header and row end with CRLF.
        assertTrue(csv.contains("Sekunde;Strom_mA;Spannung_mV;Temperatur_C;Ladezustand_Prozent;Laedt\r\n0;1000;4000;30,00;30;ja"))

        // Deletes A, the top card; B alone has nothing to be compared with, so no card is
        // "strongest".
        a.click("Löschen")
        assertEquals(listOf("B"), store.load().map { it.id })
        assertTrue("stärkste Messung" !in a.texts())
    }
}
