package com.mivolia.app.data.models

/**
 * All three emergency contact fields are required; none can be sent as null.
 */
data class UpdateBirthdayRequest(
    val birthday: String
)
