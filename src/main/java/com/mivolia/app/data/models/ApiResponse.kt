package com.mivolia.app.data.models

// Generic API Response wrapper
data class ApiResponse<T>(
    val data: T?,
    val error: String?,
    val message: String?
)
