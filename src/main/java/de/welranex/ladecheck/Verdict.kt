/*
 * The possible results of Stats.verdict, one per failed check plus OK.
 */
package de.welranex.ladecheck

enum class Verdict { OK, NO_CURRENT, NOT_CHARGING, TOO_SHORT }
