package de.welranex.ladecheck

/**
 * Reine Einordnungen für Live-Anzeige und Erklärung, damit die Schwellen an
 * EINER Stelle stehen.
 */
object LiveHints {

    /**
     * Ab diesem Ladezustand wird der Strom von der Ladesteuerung abgesenkt.
     * Ein Kabel-Vergleich misst dann sichtbar weniger – obwohl das Kabel
     * identisch ist.
     */
    const val THROTTLE_LEVEL = 80

    /** Hinweis, solange sich der Messwert noch einpendelt. */
    const val SETTLING = "Messwert pendelt sich ein (einen Moment…)"

    /**
     * Warnung vor der Absenkung – null unterhalb von [THROTTLE_LEVEL].
     */
    fun throttle(level: Int): String? =
        if (level >= THROTTLE_LEVEL)
            "Akku bei $level Prozent: Android drosselt den Ladestrom zum Akkuschutz. Für einen Kabelvergleich ist ein Stand unter 50 Prozent besser."
        else null

    /** Einstufung der Temperatur: 0 = unkritisch, 1 = erhöht, 2 = hoch. */
    fun tempTone(tempC: Double): Int = when {
        // Bounds: below 38.0 gives 0, and 38.0 to 42.0 inclusive gives 1. So 42.0 still counts as
        // raised and 42.1 as high.
        tempC < 38.0 -> 0
        tempC <= 42.0 -> 1
        else -> 2
    }

    /** Einstufung der Leistung: 0 = gering, 1 = mittel, 2 = hoch. */
    fun wattTone(watts: Double): Int = when {
        // Bounds: 5.0 W already counts as medium and 15.0 W still does. Only values above 15.0 are
        // high.
        watts < 5.0 -> 0
        watts <= 15.0 -> 1
        else -> 2
    }
}
