/*
 * Writes one measurement as semicolon-separated CRLF text: '#' header lines for label, start time
 * and plug, then a column header, then one line per row.
 */
package de.welranex.ladecheck

object Csv {
    fun of(m: Measurement): String = buildString {
        append("# DW Lade-Check 1.1.1\r\n")
        append("# Name;").append(safe(m.label)).append("\r\n")
        append("# Beginn;").append(Fmt.date(m.startedAt)).append("\r\n")
        append("# Anschluss;").append(Fmt.plug(m.plugType)).append("\r\n")
        append("Sekunde;Strom_mA;Spannung_mV;Temperatur_C;Ladezustand_Prozent;Laedt\r\n")
        m.rows.forEach {
            append(it.tSec).append(';')
            // A missing current is written as an empty field.
            append(if (it.ma == Row.NO_CURRENT) "" else it.ma).append(';')
            append(it.mv).append(';')
            // Tenths of a degree become degrees with a German decimal comma, so 315 gives 31,50.
            append(Fmt.num(it.tempDeci / 10.0, 2)).append(';')
            append(it.level).append(';')
            append(if (it.charging) "ja" else "nein").append("\r\n")
        }
    }

    /** Gegen CSV-Injection: gefährliche Anfangszeichen bekommen ein Anführungszeichen. */
    fun safe(s: String): String {
        // Replacing line breaks and semicolons stops the text from starting a new line or column.
        val clean = s.replace('\r', ' ').replace('\n', ' ').replace(';', ',').trim()
        return if (clean.isNotEmpty() && clean[0] in "=+-@\t") "'$clean" else clean
    }
}
