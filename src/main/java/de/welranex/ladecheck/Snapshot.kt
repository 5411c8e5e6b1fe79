package de.welranex.ladecheck

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Momentaufnahme der Akku-Daten (Strom-Rohwert, Spannung, Temperatur, Ladestand,
 * Zustand, Technik, Ladezyklen).
 */
class Snapshot(
    val raw: Long,
    val voltageMv: Int,
    val tempDeci: Int,
    val level: Int,
    val plugged: Int,
    val status: Int,
    val health: Int,
    val technology: String,
    val cycleCount: Int,
) {
    companion object {
        /** Liest den Akku: Strom aus dem BatteryManager, den Rest aus dem Sticky-Broadcast. */
        fun read(ctx: Context): Snapshot {
            val bm = ctx.getSystemService(BatteryManager::class.java)
            // Without a sticky broadcast every value stays at zero or unknown.
            val i = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: Intent()
            val scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            return Snapshot(
                raw = bm?.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) ?: 0L,
                voltageMv = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
                tempDeci = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                level = if (scale > 0) i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale else 0,
                plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                status = i.getIntExtra(BatteryManager.EXTRA_STATUS, 0),
                health = i.getIntExtra(BatteryManager.EXTRA_HEALTH, 0),
                technology = i.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "",
                cycleCount = i.getIntExtra(BatteryManager.EXTRA_CYCLE_COUNT, -1),
            )
        }
    }
}
