/*
 * Holds an organization's profile, contact details, color settings and membership options as one
 * immutable value with generated equality and copy.
 */
package com.mivolia.app.data.models

/**
 * Only id and name are non-null; description, mission, vision, beliefs and givingUrl default to
 * null, while the other nullable fields must be passed explicitly, and autoAcceptMembers can be
 * true, false or null.
 */
data class Organization(
    val id: String,
    val name: String,
    val slug: String?,
    val logoUrl: String?,
    val horizontalLogoUrl: String?,
    val address: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
    val phone: String?,
    val website: String?,
    val description: String? = null,
    val mission: String? = null,
    val vision: String? = null,
    val beliefs: String? = null,
    val colorPreset: String?,
    val paperColor: String?,
    val paperTextColor: String?,
    val primaryColor: String?,
    val secondaryColor: String?,
    val button1Color: String?,
    val button1TextColor: String?,
    val button2Color: String?,
    val button2TextColor: String?,
    val joinCode: String?,
    val autoAcceptMembers: Boolean?,
    val givingUrl: String? = null
)
