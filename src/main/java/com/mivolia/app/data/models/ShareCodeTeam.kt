/*
 * Describes one team: id, name, optional join code and accent color, and join URL.
 */
package com.mivolia.app.data.models

data class ShareCodeTeam(val id: String, val name: String, val joinCode: String?, val accentColor: String?, val joinUrl: String)
