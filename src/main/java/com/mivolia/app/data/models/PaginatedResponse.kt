/*
 * Wraps one page of items of any type with its total, page and limit counts.
 */
package com.mivolia.app.data.models

data class PaginatedResponse<T>(
    val data: List<T>,
    val total: Int,
    val page: Int,
    val limit: Int
)
