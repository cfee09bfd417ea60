/*
 * Holds one content report: reason, status, the target content's type and id, and nullable
 * reporter and reported-user summaries.
 */
package com.mivolia.app.data.api

data class ContentReportResponse(
    val id: String,
    val reason: String,
    val description: String?,
    val status: String,
    val contentType: String,
    val contentId: String,
    val createdAt: String,
    val reporter: UserBasic?,
    val reportedUser: UserBasic?
)
