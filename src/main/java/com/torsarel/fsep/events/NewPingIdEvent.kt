/*
 * Holds a single integer ping id as an immutable event value.
 */
package com.torsarel.fsep.events

class NewPingIdEvent(val pingId: Int)
