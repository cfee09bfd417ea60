/*
 * Carries an account-deletion request whose confirmation defaults to the string "true", with an
 * optional reason.
 */
package com.mivolia.app.data.api

data class DeleteAccountRequest(
    val confirmDelete: String = "true",
    val reason: String? = null
)
