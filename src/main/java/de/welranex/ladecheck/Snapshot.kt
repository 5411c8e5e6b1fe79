package de.welranex.ladecheck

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
)
