package de.welranex.ladecheck

/** Einheit, in der der Strom gemeldet wird: mA, µA oder unbekannt. */
enum class CurrentUnit { MA, UA, UNKNOWN }
