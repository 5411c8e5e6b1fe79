package de.welranex.ladecheck

/**
 * Einstufung eines Laufs im Vergleich zum besten Lauf.
 */
enum class Rating {
    /**
     * Declared best to worst, then NONE; ordinal and compareTo follow this order.
     */
    BEST,        // beste Ladeleistung
    SIMILAR,     // ähnlich wie der beste
    WEAKER,      // gegenüber dem besten spürbar schwächer
    MUCH_WEAKER, // gegenüber dem besten deutlich schwächer
    NONE,        // nicht bewertbar / nicht vergleichbar
}
