/*
 * Holds a single status string, the request's only field.
 */
package com.mivolia.app.data.models

data class RSVPRequest(val status: String)
