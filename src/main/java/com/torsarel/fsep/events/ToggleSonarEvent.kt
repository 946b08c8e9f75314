/*
 * Holds a single boolean start flag as an immutable event value.
 */
package com.torsarel.fsep.events

class ToggleSonarEvent(val start: Boolean)
