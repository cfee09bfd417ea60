/*
 * Holds a church's name, slug, optional logo URL and required join URL.
 */
package com.mivolia.app.data.models

data class ShareCodeChurch(val name: String, val slug: String, val logoUrl: String?, val joinUrl: String)
