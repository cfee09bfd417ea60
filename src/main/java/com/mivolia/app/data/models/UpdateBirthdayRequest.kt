package com.mivolia.app.data.models

/**
 * The birthday is required; it can't be sent as null.
 */
data class UpdateBirthdayRequest(
    val birthday: String
)
