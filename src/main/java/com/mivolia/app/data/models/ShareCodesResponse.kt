/*
 * Pairs one ShareCodeChurch with a list of ShareCodeTeam entries.
 */
package com.mivolia.app.data.models

data class ShareCodesResponse(val church: ShareCodeChurch, val teams: List<ShareCodeTeam>)
