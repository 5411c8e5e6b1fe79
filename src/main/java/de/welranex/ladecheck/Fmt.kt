/*
 * Turns raw numbers and BatteryManager codes into German display text, and every numeric format
 * uses the German locale, so decimals get a comma.
 */
package de.welranex.ladecheck

import android.os.BatteryManager
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

object Fmt {
    private val de = Locale.GERMANY

    fun num(v: Double, digits: Int = 1): String = "%.${digits}f".format(de, v)
    fun ma(v: Double): String = "%.0f mA".format(de, v)
    fun volt(v: Double): String = "%.2f V".format(de, v)
    fun watt(v: Double): String = "%.1f W".format(de, v)
    fun temp(c: Double): String = "%.1f °C".format(de, c)

    /**
     * Takes a ratio, not a percentage, so 0.85 gives "85 Prozent".
     */
    fun percent(r: Double): String = "%.0f Prozent".format(de, r * 100)

    /**
     * From 60 seconds on, the output is whole minutes plus leftover seconds, so 125 gives "2 min 5
     * s"; below 60 it shows seconds only.
     */
    fun duration(sec: Int): String {
        if (sec < 60) return "$sec s"
        val min = sec / 60
        val s = sec % 60
        return "$min min $s s"
    }

    /**
     * Epoch milliseconds are shown in the device's default time zone as day.month.year
     * hour:minute.
     */
    fun date(ms: Long): String {
        val z = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
        return "%02d.%02d.%04d %02d:%02d".format(de, z.dayOfMonth, z.monthValue, z.year, z.hour, z.minute)
    }

    /**
     * Zero means not plugged in, while any other unlisted code still counts as plugged in.
     */
    fun plug(p: Int): String = when (p) {
        BatteryManager.BATTERY_PLUGGED_AC -> "Netzteil (AC)"
        BatteryManager.BATTERY_PLUGGED_USB -> "USB"
        BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Kabellos"
        BatteryManager.BATTERY_PLUGGED_DOCK -> "Dock"
        0 -> "nicht angesteckt"
        else -> "angesteckt"
    }

    /**
     * Codes not listed here fall back to "unbekannt".
     */
    fun status(s: Int): String = when (s) {
        BatteryManager.BATTERY_STATUS_CHARGING -> "lädt"
        BatteryManager.BATTERY_STATUS_DISCHARGING -> "entlädt"
        BatteryManager.BATTERY_STATUS_FULL -> "voll"
        BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "lädt nicht"
        else -> "unbekannt"
    }

    /**
     * Unlisted health codes also read as "unbekannt".
     */
    fun health(h: Int): String = when (h) {
        BatteryManager.BATTERY_HEALTH_GOOD -> "gut"
        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "überhitzt"
        BatteryManager.BATTERY_HEALTH_DEAD -> "verbraucht"
        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Überspannung"
        BatteryManager.BATTERY_HEALTH_COLD -> "zu kalt"
        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Fehler"
        else -> "unbekannt"
    }
}
