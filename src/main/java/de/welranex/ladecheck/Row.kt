package de.welranex.ladecheck

/** Eine Messzeile. */
data class Row(
    val tSec: Int,
    val ma: Int,
    val mv: Int,
    val tempDeci: Int,
    val level: Int,
    val charging: Boolean,
) {
    /**
     * Check ma against NO_CURRENT before any arithmetic; negating Int.MIN_VALUE overflows back to
     * itself.
     */
    companion object {
        /** Sentinel für [ma]: kein Strom verfügbar. */
        const val NO_CURRENT = Int.MIN_VALUE
    }
}
