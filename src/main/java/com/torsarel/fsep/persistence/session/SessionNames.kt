/*
 * Holds the suggested name for a new session and the current one's.
 */
package com.torsarel.fsep.persistence.session

class SessionNames(val createName: String, val resumeName: String)
