/*
 * Builds the whole screen in code and, once a second while the activity is in the foreground,
 * reads a battery snapshot, turns its raw current into mA and watts, and updates the live card,
 * temperature line and hints. The newest reading is kept in `last` so a button can pin it as
 * reference text. Recording runs from start() to stop(): while `samples` is non-null, each tick
 * appends a Sample stamped with seconds since start. stop() converts the samples with one unit
 * detected over the whole run and stores the result only when the verdict is OK. The saved list is
 * rebuilt from the store after every save and every delete.
 */
package de.welranex.ladecheck

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** Startbildschirm: Live-Werte, Referenz, Aufzeichnung und die gespeicherten Messungen. */
class MainActivity : Activity() {

    /**
     * Colours are read once in onCreate, and text() and card() use them as defaults, so this must
     * be set before the first view is built.
     */
    private lateinit var pal: Palette
    private lateinit var mono: Typeface
    private lateinit var store: Store
    /**
     * Bound to the main looper, so tick runs on the UI thread and may touch the views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Rohwerte der letzten Ablesungen, aus denen die Einheit erkannt wird. */
    private val recent = ArrayDeque<Long>()
    /**
     * Null until the first refresh, so the reference button does nothing before the first reading.
     */
    private var last: PinnedLive? = null
    /**
     * Non-null exactly while a recording runs; the record button and refresh() both use it as the
     * running flag.
     */
    private var samples: MutableList<Sample>? = null
    /**
     * Wall-clock start time, kept only as the stored timestamp of the measurement.
     */
    private var startedAt = 0L
    /**
     * Monotonic start time; the per-sample seconds are measured against it, so wall-clock changes
     * do not shift them.
     */
    private var startedClock = 0L

    private lateinit var power: TextView
    private lateinit var live: TextView
    private lateinit var temp: TextView
    private lateinit var hints: TextView
    private lateinit var pinned: TextView
    private lateinit var name: EditText
    private lateinit var record: Button
    private lateinit var progress: TextView
    private lateinit var saved: LinearLayout

    /**
     * Posts itself again 1000 ms after each refresh finishes, so the chain lasts until
     * removeCallbacks in onPause.
     */
    private val tick = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pal = Palette(
            bg = getColor(R.color.dw_navy_900), surface = getColor(R.color.dw_navy_800),
            text = getColor(R.color.dw_text), sub = getColor(R.color.dw_muted),
            accent = getColor(R.color.dw_cyan), onAccent = getColor(R.color.dw_navy_900),
            line = getColor(R.color.dw_navy_600), red = getColor(R.color.dw_danger),
            orange = getColor(R.color.dw_warning), amber = getColor(R.color.dw_gold),
            green = getColor(R.color.dw_success),
        )
        mono = resources.getFont(R.font.dm_mono)
        store = Store(this)

        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
        }
        setContentView(ScrollView(this).apply { setBackgroundColor(pal.bg); addView(col) })

        // The title gets its own font; the live values use `mono`.
        text(col, getString(R.string.app_name), size = 26f).typeface = resources.getFont(R.font.syne)
        val help = LinearLayout(this).also { col.addView(it) }
        button(help, "Installation") { showHelp("Installation", R.raw.installation) }
        button(help, "Nutzung") { showHelp("Nutzung", R.raw.nutzung) }

        // card() has already added its title, so these three views follow it inside the card.
        val card = card(col, "Live")
        power = text(card, size = 30f, font = mono)
        live = text(card, font = mono)
        temp = text(card, font = mono)
        hints = text(col, color = pal.amber)
        // Copies the current reading once as text; later ticks do not update the pinned line.
        button(col, "Als Referenz merken") { last?.let { pinned.text = it.cardText() } }
        pinned = text(col, color = pal.accent, font = mono)

        name = EditText(this).apply {
            hint = "Name der Messung, z. B. Kabel A"
            setTextColor(pal.text)
            setHintTextColor(pal.sub)
            col.addView(this)
        }
        // A single button toggles, and the `samples` state decides whether this click starts or
        // stops.
        record = button(col, "Messung starten") { if (samples == null) start() else stop() }
        progress = text(col, color = pal.sub)
        saved = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        col.addView(saved)
        // Fills the saved list at startup; later calls come only from stop() and the delete
        // buttons.
        showSaved()
    }

    override fun onResume() {
        super.onResume()
        // Posting instead of delaying gives an immediate first refresh. No ticks run while paused,
        // so a running recording gets no samples then, and its second stamps jump ahead after
        // resume.
        handler.post(tick)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(tick)
    }

    private fun refresh() {
        val s = Snapshot.read(this)
        // Keeps only the last UNIT_WINDOW raw values by dropping the oldest, so unit detection
        // follows the most recent five readings.
        recent.addLast(s.raw)
        if (recent.size > UNIT_WINDOW) recent.removeFirst()
        val ma = Units.toMa(s.raw, Units.detect(recent))
        val volt = s.voltageMv / 1000.0
        // Volts times mA over 1000 gives watts, e.g. 4000 mV → 4.0 V, and 4.0 × 1500 / 1000 = 6.0
        // W. With no usable current, watts stay null.
        val watts = if (ma == Row.NO_CURRENT) null else volt * ma / 1000
        // Temperature arrives in tenths of a degree, so 300 becomes 30.0 °C.
        val now = PinnedLive(watts, ma, volt, s.tempDeci / 10.0, s.level)
        last = now

        power.text = watts?.let { Fmt.watt(it) } ?: "keine Watt-Angabe"
        // A low watt tone shows orange and a high one green; the temperature line below uses the
        // reverse order, green for low and red for high.
        power.setTextColor(watts?.let { tone(LiveHints.wattTone(it), pal.orange, pal.amber, pal.green) } ?: pal.sub)
        live.text = listOfNotNull(
            "Strom: " + if (ma == Row.NO_CURRENT) "kein Strom" else Fmt.ma(ma.toDouble()),
            "Spannung: " + Fmt.volt(volt),
            "Ladestand: ${s.level} Prozent",
            "Status: " + Fmt.status(s.status),
            "Anschluss: " + Fmt.plug(s.plugged),
            "Zustand: " + Fmt.health(s.health),
            "Technik: " + s.technology,
            if (s.cycleCount >= 0) "Ladezyklen: ${s.cycleCount}" else null,
        ).joinToString("\n")
        temp.text = "Temperatur: " + Fmt.temp(now.tempC)
        temp.setTextColor(tone(LiveHints.tempTone(now.tempC), pal.green, pal.amber, pal.red))
        // The settling hint stays until the window holds UNIT_WINDOW readings, i.e. for the first
        // four refreshes.
        hints.text = listOfNotNull(
            if (recent.size < UNIT_WINDOW) LiveHints.SETTLING else null,
            LiveHints.throttle(s.level),
        ).joinToString("\n")

        samples?.let {
            // Seconds come from elapsed time with integer division, e.g. 2 400 ms → 2, not from
            // counting ticks.
            val sec = ((SystemClock.elapsedRealtime() - startedClock) / 1000).toInt()
            // The raw current is stored unconverted; conversion waits until stop(), when the unit
            // for the whole run is known.
            it += Sample(sec, s.raw, s.voltageMv, s.tempDeci, s.level, s.plugged, s.status)
            progress.text = "Läuft: ${Fmt.duration(sec)}, ${it.size} Proben"
        }
    }

    private fun start() {
        // Both clocks are taken together, and a fresh list replaces any earlier one.
        startedAt = System.currentTimeMillis()
        startedClock = SystemClock.elapsedRealtime()
        samples = mutableListOf()
        record.text = "Messung beenden"
        progress.text = "Läuft: ${Fmt.duration(0)}, 0 Proben"
    }

    private fun stop() {
        // Clearing `samples` first stops later ticks from appending to the list being saved.
        val list = samples ?: return
        samples = null
        record.text = "Messung starten"
        // The unit is detected over every raw value of the run, not the five-value live window, so
        // all rows share one unit.
        val unit = Units.detect(list.map { it.rawCurrent })
        // The label is trimmed and cut to 80 characters. The plug type comes from the first
        // sample, or 0 for an empty run.
        val m = Measurement(
            id = store.newId(), label = name.text.toString().trim().take(80), startedAt = startedAt,
            plugType = list.firstOrNull()?.plugged ?: 0, unit = unit, rows = list.map { it.toRow(unit) },
        )
        // Any verdict except OK only sets the message, and the samples are discarded.
        val verdict = Stats.verdict(m.stats)
        progress.text = when (verdict) {
            Verdict.OK -> "Messung gespeichert."
            Verdict.NO_CURRENT -> "Nicht gespeichert: Es wurde kein Strom gemessen."
            Verdict.NOT_CHARGING -> "Nicht gespeichert: Das Telefon hat nicht durchgehend geladen."
            Verdict.TOO_SHORT -> "Nicht gespeichert: Die Messung war zu kurz (mindestens ${Stats.MIN_SAMPLES} Proben)."
        }
        if (verdict == Verdict.OK) {
            store.add(m)
            showSaved()
        }
    }

    private fun showSaved() {
        saved.removeAllViews()
        // Clears and rebuilds every card from the store, in the order Compare.rate returns.
        val rated = Compare.rate(store.load())
        if (rated.isEmpty()) text(saved, "Noch keine gespeicherten Messungen.", pal.sub)
        for (r in rated) {
            val s = r.stats
            val card = card(saved, r.m.label)
            text(card, Fmt.date(r.m.startedAt) + " · " + Fmt.plug(r.m.plugType), pal.sub)
            text(card, font = mono, s = "${Fmt.ma(s.medianMa)} · ${Fmt.watt(s.avgWatt)} · ${Fmt.volt(s.avgVolt)}\n" +
                "max. ${Fmt.temp(s.tempMaxC)} · ${Fmt.duration(s.durationSec)}")
            // Built for every entry but shown only for the three relative ratings below.
            val share = Fmt.percent(r.ratioToBest) + " der stärksten"
            when (r.rating) {
                Rating.BEST -> text(card, "stärkste Messung", pal.green)
                Rating.SIMILAR -> text(card, "ähnlich stark ($share)", pal.accent)
                Rating.WEAKER -> text(card, "etwas geringer ($share)", pal.amber)
                Rating.MUCH_WEAKER -> text(card, "deutlich geringer ($share)", pal.red)
                Rating.NONE -> text(card, "Noch keine weitere Messung zum Vergleichen.", pal.sub)
            }
            if (r.limited) text(card, "nur eingeschränkt vergleichbar", pal.orange)
            r.notes.forEach { text(card, it, pal.sub) }
            val actions = LinearLayout(this).also { card.addView(it) }
            button(actions, "CSV teilen") {
                // The CSV travels inline as EXTRA_TEXT, and the chooser lets the user pick the
                // target app.
                val send = Intent(Intent.ACTION_SEND).setType("text/csv")
                    .putExtra(Intent.EXTRA_SUBJECT, r.m.label)
                    .putExtra(Intent.EXTRA_TEXT, Csv.of(r.m))
                startActivity(Intent.createChooser(send, "CSV teilen"))
            }
            button(actions, "Löschen") {
                // Deletes by the id captured for this card and then rebuilds the list, so stale
                // cards disappear.
                store.delete(r.m.id)
                showSaved()
            }
        }
    }

    private fun showHelp(title: String, raw: Int) {
        // Reads the whole raw resource as text with Kotlin's default UTF-8 reader.
        val body = resources.openRawResource(raw).bufferedReader().use { it.readText() }
        AlertDialog.Builder(this).setTitle(title).setMessage(body).setPositiveButton("OK", null).show()
    }

    /**
     * Maps 0 and 1 to the first two colours; any other value, negatives included, gives `high`.
     */
    private fun tone(t: Int, low: Int, mid: Int, high: Int) = when (t) {
        0 -> low
        1 -> mid
        else -> high
    }

    /**
     * Adds the view to `parent` and returns it, so callers can keep a reference or change it
     * further.
     */
    private fun text(parent: ViewGroup, s: String = "", color: Int = pal.text, size: Float = 15f, font: Typeface? = null) =
        TextView(this).apply {
            text = s
            setTextColor(color)
            textSize = size
            font?.let { typeface = it }
            parent.addView(this)
        }

    private fun button(parent: ViewGroup, label: String, onClick: () -> Unit) =
        Button(this).apply {
            text = label
            setOnClickListener { onClick() }
            parent.addView(this)
        }

    /**
     * Fills the parent's width with a 24-pixel top gap; padding and margins here are raw pixels,
     * not dp.
     */
    private fun card(parent: ViewGroup, title: String) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(pal.surface)
        setPadding(32, 24, 32, 24)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        parent.addView(this, params.apply { topMargin = 24 })
        text(this, title, pal.accent, 18f)
    }

    companion object {
        /** So viele Ablesungen fließen in die Erkennung der Einheit ein. */
        const val UNIT_WINDOW = 5
    }
}
