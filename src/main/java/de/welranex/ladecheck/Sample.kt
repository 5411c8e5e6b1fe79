/*
 * Holds one recorded battery sample and turns it into a Row, with the raw current converted to
 * milliamps.
 */
package de.welranex.ladecheck

import android.os.BatteryManager

/** Eine aufgezeichnete Messprobe. */
data class Sample(
    val tSec: Int,
    val rawCurrent: Long,
    val voltageMv: Int,
    val tempDeci: Int,
    val level: Int,
    val plugged: Int,
    val status: Int,
) {
    /**
     * The plugged value is dropped, and only the charging status counts as charging.
     */
    fun toRow(unit: CurrentUnit) = Row(
        tSec, Units.toMa(rawCurrent, unit), voltageMv, tempDeci, level,
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING,
    )
}
