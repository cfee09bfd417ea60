/*
 * Works out which colour set the UI should use, returned as a ThemeState, from either a named
 * preset or an organization's own colour strings. getThemeForOrganization is the main entry point.
 * It prefers the organization's colorPreset and hands it to getThemeForPreset. When no preset is
 * set, it starts from the teal preset and lays the organization's colours over it through
 * applyCustomColors, which turns each string into a Color with parseColor. Each preset is a
 * private builder that returns a new ThemeState on every call, while allPresets builds one
 * instance per preset on first read for listing. Apart from that list, no state is kept between
 * calls, so the methods need no particular call order.
 */
package com.mivolia.app.ui.theme

import androidx.compose.ui.graphics.Color
import com.mivolia.app.data.models.Organization

/**
 * A singleton of pure lookups. All preset builders are private, so outside code reaches them only
 * through allPresets, getThemeForPreset or getThemeForOrganization. In all twenty presets,
 * borderActiveColor equals primaryColor. In the same presets, iconInactiveColor equals
 * iconActiveColor, buttonSecondaryBackgroundColor and buttonPrimaryBorderColor. Keep those
 * pairings in mind when adding or editing a preset.
 */
object ThemeManager {
    
    // 20 preset themes available
    val allPresets: List<Pair<String, ThemeState>> by lazy {
        // Each display name here is exactly the presetName its builder sets, and lowercasing it
        // gives the key matched in getThemeForPreset. Passing a name from this list back in
        // therefore returns the same colours, and a new preset has to be added both here and in
        // that when. The list is built once by lazy on first access and then shared, whereas
        // getThemeForPreset builds a new ThemeState on each call. Callers receive the entries in
        // the order written: white, black, coloured.
        listOf(
            // White themes (5)
            "White Classic" to whiteClassicTheme(),
            "White Rose" to whiteRoseTheme(),
            "White Ocean" to whiteOceanTheme(),
            "White Forest" to whiteForestTheme(),
            "White Royal" to whiteRoyalTheme(),
            // Black themes (5)
            "Black Gold" to blackGoldTheme(),
            "Black Neon" to blackNeonTheme(),
            "Black Cherry" to blackCherryTheme(),
            "Black Emerald" to blackEmeraldTheme(),
            "Black Violet" to blackVioletTheme(),
            // Colored themes (10)
            "Teal" to tealTheme(),
            "Navy" to navyTheme(),
            "Burgundy" to burgundyTheme(),
            "Coral" to coralTheme(),
            "Slate" to slateTheme(),
            "Forest" to forestTheme(),
            "Plum" to plumTheme(),
            "Copper" to copperTheme(),
            "Deep Ocean" to deepOceanTheme(),
            "Sunset" to sunsetTheme()
        )
    }
    
    /**
     * Maps a preset name to a freshly built ThemeState, matching without regard to case. Any name
     * it does not know falls back to teal rather than failing, so this method always returns a
     * theme.
     */
    fun getThemeForPreset(presetName: String): ThemeState {
        // Kotlin's lowercase() uses the invariant locale, so "Black Gold", "BLACK GOLD" and "black
        // gold" all reach the same branch. Whitespace is not trimmed, so " navy" or "deep  ocean"
        // match no named branch and fall to the else, giving teal. The "default" branch and the
        // else both return teal.
        return when (presetName.lowercase()) {
            // White presets
            "white classic" -> whiteClassicTheme()
            "white rose" -> whiteRoseTheme()
            "white ocean" -> whiteOceanTheme()
            "white forest" -> whiteForestTheme()
            "white royal" -> whiteRoyalTheme()
            // Black presets
            "black gold" -> blackGoldTheme()
            "black neon" -> blackNeonTheme()
            "black cherry" -> blackCherryTheme()
            "black emerald" -> blackEmeraldTheme()
            "black violet" -> blackVioletTheme()
            // Colored presets
            "teal" -> tealTheme()
            "navy" -> navyTheme()
            "burgundy" -> burgundyTheme()
            "coral" -> coralTheme()
            "slate" -> slateTheme()
            "forest" -> forestTheme()
            "plum" -> plumTheme()
            "copper" -> copperTheme()
            "deep ocean" -> deepOceanTheme()
            "sunset" -> sunsetTheme()
            // Default
            "default" -> tealTheme()
            else -> tealTheme()
        }
    }
    
    /**
     * Chooses between two routes. A named preset replaces the organization's individual colours
     * completely, so those colour strings are read only when colorPreset is null or empty.
     */
    fun getThemeForOrganization(org: Organization?): ThemeState {
        // No organization yields plain teal, which keeps the builder's own presetName "Teal".
        if (org == null) return tealTheme()
        
        val presetName = org.colorPreset
        
        // If a preset is specified, use it
        if (!presetName.isNullOrEmpty()) {
            // An unrecognised preset such as "Lavender" still takes this branch and gets teal
            // colours from the else in getThemeForPreset. It does not fall through to the
            // organization's custom colours.
            val baseTheme = getThemeForPreset(presetName)
            // Both name fields take the organization's raw string, not the canonical display name.
            // A preset of "NAVY" gives navy colours labelled "NAVY", and "Lavender" gives teal
            // colours labelled "Lavender". Code that compares presetName with the names in
            // allPresets has to allow for both differences in case and unknown names.
            return baseTheme.copy(presetName = presetName, colorPreset = presetName)
        }
        
        // Otherwise apply the organization's custom colors to a base theme
        return applyCustomColors(org, tealTheme())
    }
    
    /**
     * Lays each non-null organization colour over base and leaves every field whose source is null
     * at the base value. With no colours set, the result equals base. The seven blocks write
     * disjoint fields, so their order does not change the result now; if two blocks ever set the
     * same field, the later block wins. Together the blocks can reach all twenty-one colour
     * fields. presetName is never touched, so a custom theme from getThemeForOrganization keeps
     * teal's "Teal".
     */
    private fun applyCustomColors(org: Organization, base: ThemeState): ThemeState {
        // Each block reassigns theme to a copy of the current value, so later blocks build on the
        // fields earlier ones set.
        var theme = base
        
        // The paper colour drives all six background fields. copy(alpha = ...) replaces the parsed
        // alpha rather than scaling it. For "#80FFFFFF" (alpha 0x80, about 0.5), surfaceHighColor
        // and cardAlternateBackgroundColor become 0.85, the input and bottom-nav backgrounds
        // become 0.5, and surface and card backgrounds keep the string's own 0.5.
        org.paperColor?.let { 
            theme = theme.copy(
                surfaceColor = parseColor(it),
                surfaceHighColor = parseColor(it).copy(alpha = 0.85f),
                cardBackgroundColor = parseColor(it),
                cardAlternateBackgroundColor = parseColor(it).copy(alpha = 0.85f),
                inputBackgroundColor = parseColor(it).copy(alpha = 0.5f),
                bottomNavBackgroundColor = parseColor(it).copy(alpha = 0.5f)
            )
        }
        
        // The three text tiers differ only in alpha. With "#222222", primary text is opaque,
        // secondary text is the same RGB at 0.8, and tertiary text is that RGB at 0.6.
        org.paperTextColor?.let {
            theme = theme.copy(
                textPrimaryColor = parseColor(it),
                textSecondaryColor = parseColor(it).copy(alpha = 0.8f),
                textTertiaryColor = parseColor(it).copy(alpha = 0.6f)
            )
        }
        
        // Besides primaryColor, this sets the active border to the same colour, matching the
        // presets' pairing of borderActiveColor with primaryColor. The inactive border is that
        // colour at 0.7 alpha rather than a separate value as in the presets.
        org.primaryColor?.let {
            theme = theme.copy(
                primaryColor = parseColor(it),
                borderActiveColor = parseColor(it),
                borderInactiveColor = parseColor(it).copy(alpha = 0.7f)
            )
        }
        
        // The button 1 colour also becomes the active icon colour and, at 0.7 alpha, the active
        // icon background. In the presets, buttonPrimaryBorderColor matches the secondary button
        // fill. Here it follows button 1's own fill instead.
        org.button1Color?.let {
            theme = theme.copy(
                buttonPrimaryBackgroundColor = parseColor(it),
                buttonPrimaryBorderColor = parseColor(it),
                iconActiveColor = parseColor(it),
                iconActiveBackgroundColor = parseColor(it).copy(alpha = 0.7f)
            )
        }
        
        // Sets only the text colour. The button fill comes from button1Color, so setting one
        // without the other pairs it with teal's value for the other.
        org.button1TextColor?.let {
            theme = theme.copy(buttonPrimaryTextColor = parseColor(it))
        }
        
        // The button 2 colour also drives iconInactiveColor. Inactive icons therefore follow
        // button 2 while active icons follow button 1, whereas every preset uses one value for
        // both.
        org.button2Color?.let {
            theme = theme.copy(
                buttonSecondaryBackgroundColor = parseColor(it),
                buttonSecondaryBorderColor = parseColor(it),
                iconInactiveColor = parseColor(it)
            )
        }
        
        // Independent of button2Color. If only this is set, the text sits on teal's secondary
        // button fill.
        org.button2TextColor?.let {
            theme = theme.copy(buttonSecondaryTextColor = parseColor(it))
        }
        
        return theme
    }
    
    /**
     * Turns a stored colour string into a Compose Color, accepting it with or without one leading
     * '#'. It returns white for anything the platform parser rejects, so a malformed organization
     * colour becomes white instead of throwing out of getThemeForOrganization.
     */
    private fun parseColor(hex: String): Color {
        // Only one '#' is stripped. "FF8800" and "#FF8800" both end up as "#FF8800", but
        // "##FF8800" ends up as "##FF8800" and is rejected.
        val cleanHex = hex.removePrefix("#")
        return try {
            // The platform parser accepts #RRGGBB, read as opaque, and #AARRGGBB. Because a '#' is
            // always added first, a colour name such as "red" arrives as "#red" and is rejected
            // instead of being looked up by name. The parser returns an ARGB Int, which the
            // Compose Color(Int) constructor reads directly.
            Color(android.graphics.Color.parseColor("#$cleanHex"))
        } catch (e: Exception) {
            // Any rejected string ends here and gives opaque white, for example "#12345" with five
            // hex digits.
            Color.White
        }
    }

    // ========== WHITE THEMES ==========

    private fun whiteClassicTheme() = ThemeState(
        presetName = "White Classic",
        surfaceColor = Color(0xFFFFFFFF),
        surfaceHighColor = Color(0xFFF8F8F8),
        cardBackgroundColor = Color(0xFFFFFFFF),
        cardAlternateBackgroundColor = Color(0xFFF5F5F5),
        textPrimaryColor = Color(0xFF1A1A1A),
        textSecondaryColor = Color(0xFF4A4A4A),
        textTertiaryColor = Color(0xFF64748B),
        primaryColor = Color(0xFF1E3A5F),
        buttonPrimaryBackgroundColor = Color(0xFF64748B),
        buttonPrimaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBackgroundColor = Color(0xFFD97706),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFF4A4A4A),
        buttonPrimaryBorderColor = Color(0xFFD97706),
        iconActiveColor = Color(0xFFD97706),
        iconActiveBackgroundColor = Color(0xFFF59E0B),
        borderActiveColor = Color(0xFF1E3A5F),
        borderInactiveColor = Color(0xFF60A5FA),
        inputBackgroundColor = Color(0xFFE0E0E0),
        bottomNavBackgroundColor = Color(0xFFEEEEEE),
        iconInactiveColor = Color(0xFFD97706)
    )

    /**
     * Colour literals are written as 0xAARRGGBB, so the leading FF makes each colour opaque. Like
     * the other white presets, surface and card backgrounds are opaque white and both buttons use
     * white text. cardAlternateBackgroundColor is its own value here, while in every black and
     * coloured preset it repeats surfaceHighColor.
     */
    private fun whiteRoseTheme() = ThemeState(
        presetName = "White Rose",
        surfaceColor = Color(0xFFFFFFFF),
        surfaceHighColor = Color(0xFFFFF8F8),
        cardBackgroundColor = Color(0xFFFFFFFF),
        cardAlternateBackgroundColor = Color(0xFFFFF5F5),
        textPrimaryColor = Color(0xFF2D2D2D),
        textSecondaryColor = Color(0xFF5A5A5A),
        textTertiaryColor = Color(0xFF78716C),
        primaryColor = Color(0xFF881337),
        buttonPrimaryBackgroundColor = Color(0xFF78716C),
        buttonPrimaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBackgroundColor = Color(0xFF7C3AED),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFF5A5A5A),
        buttonPrimaryBorderColor = Color(0xFF7C3AED),
        iconActiveColor = Color(0xFF7C3AED),
        iconActiveBackgroundColor = Color(0xFFA78BFA),
        borderActiveColor = Color(0xFF881337),
        borderInactiveColor = Color(0xFFFB7185),
        inputBackgroundColor = Color(0xFFF0E0E0),
        bottomNavBackgroundColor = Color(0xFFFFF0F0),
        iconInactiveColor = Color(0xFF7C3AED)
    )

    /**
     * buttonPrimaryBackgroundColor reuses textTertiaryColor, and buttonSecondaryBorderColor reuses
     * textSecondaryColor. Every preset except coral keeps this pairing, so changing a text tier
     * here means changing the matching button value to keep them in step.
     */
    private fun whiteOceanTheme() = ThemeState(
        presetName = "White Ocean",
        surfaceColor = Color(0xFFFFFFFF),
        surfaceHighColor = Color(0xFFF8FAFC),
        cardBackgroundColor = Color(0xFFFFFFFF),
        cardAlternateBackgroundColor = Color(0xFFF0F7FF),
        textPrimaryColor = Color(0xFF1E293B),
        textSecondaryColor = Color(0xFF475569),
        textTertiaryColor = Color(0xFF64748B),
        primaryColor = Color(0xFF0C4A6E),
        buttonPrimaryBackgroundColor = Color(0xFF64748B),
        buttonPrimaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBackgroundColor = Color(0xFFEA580C),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFF475569),
        buttonPrimaryBorderColor = Color(0xFFEA580C),
        iconActiveColor = Color(0xFFEA580C),
        iconActiveBackgroundColor = Color(0xFFF97316),
        borderActiveColor = Color(0xFF0C4A6E),
        borderInactiveColor = Color(0xFF38BDF8),
        inputBackgroundColor = Color(0xFFE2E8F0),
        bottomNavBackgroundColor = Color(0xFFF0F9FF),
        iconInactiveColor = Color(0xFFEA580C)
    )

    /**
     * One accent value is shared by the secondary button fill, the primary button border and both
     * icon states, so active and inactive icons use the same colour in this preset.
     * borderInactiveColor is a separate fixed value, not derived from primaryColor as in the
     * custom path.
     */
    private fun whiteForestTheme() = ThemeState(
        presetName = "White Forest",
        surfaceColor = Color(0xFFFFFFFF),
        surfaceHighColor = Color(0xFFF8FBF8),
        cardBackgroundColor = Color(0xFFFFFFFF),
        cardAlternateBackgroundColor = Color(0xFFF0F7F0),
        textPrimaryColor = Color(0xFF1A2E1A),
        textSecondaryColor = Color(0xFF3D5A3D),
        textTertiaryColor = Color(0xFF57534E),
        primaryColor = Color(0xFF14532D),
        buttonPrimaryBackgroundColor = Color(0xFF57534E),
        buttonPrimaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBackgroundColor = Color(0xFFDC2626),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFF3D5A3D),
        buttonPrimaryBorderColor = Color(0xFFDC2626),
        iconActiveColor = Color(0xFFDC2626),
        iconActiveBackgroundColor = Color(0xFFEF4444),
        borderActiveColor = Color(0xFF14532D),
        borderInactiveColor = Color(0xFF4ADE80),
        inputBackgroundColor = Color(0xFFD1E7D1),
        bottomNavBackgroundColor = Color(0xFFECFDF5),
        iconInactiveColor = Color(0xFFDC2626)
    )

    /**
     * cardBackgroundColor equals surfaceColor here, as in every white preset, so cards do not
     * stand out from the surface by fill alone. cardAlternateBackgroundColor is the tinted
     * variant.
     */
    private fun whiteRoyalTheme() = ThemeState(
        presetName = "White Royal",
        surfaceColor = Color(0xFFFFFFFF),
        surfaceHighColor = Color(0xFFFAF8FF),
        cardBackgroundColor = Color(0xFFFFFFFF),
        cardAlternateBackgroundColor = Color(0xFFF5F0FF),
        textPrimaryColor = Color(0xFF1E1B2E),
        textSecondaryColor = Color(0xFF4A4560),
        textTertiaryColor = Color(0xFF71717A),
        primaryColor = Color(0xFF4C1D95),
        buttonPrimaryBackgroundColor = Color(0xFF71717A),
        buttonPrimaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBackgroundColor = Color(0xFF0891B2),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFF4A4560),
        buttonPrimaryBorderColor = Color(0xFF0891B2),
        iconActiveColor = Color(0xFF0891B2),
        iconActiveBackgroundColor = Color(0xFF22D3EE),
        borderActiveColor = Color(0xFF4C1D95),
        borderInactiveColor = Color(0xFFC4B5FD),
        inputBackgroundColor = Color(0xFFE9E3F5),
        bottomNavBackgroundColor = Color(0xFFF5F3FF),
        iconInactiveColor = Color(0xFF0891B2)
    )

    // ========== BLACK THEMES ==========

    private fun blackGoldTheme() = ThemeState(
        presetName = "Black Gold",
        surfaceColor = Color(0xFF000000),
        surfaceHighColor = Color(0xFF0A0A0A),
        cardBackgroundColor = Color(0xFF141414),
        cardAlternateBackgroundColor = Color(0xFF0A0A0A),
        textPrimaryColor = Color(0xFFFFFFFF),
        textSecondaryColor = Color(0xFFCCCCCC),
        textTertiaryColor = Color(0xFFA1A1AA),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFA1A1AA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF472B6),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFCCCCCC),
        buttonPrimaryBorderColor = Color(0xFFF472B6),
        iconActiveColor = Color(0xFFF472B6),
        iconActiveBackgroundColor = Color(0xFFF9A8D4),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF2A2A2A),
        bottomNavBackgroundColor = Color(0xFF1A1A1A),
        iconInactiveColor = Color(0xFFF472B6)
    )

    /**
     * Like every black preset, the surface is opaque black, primary text is opaque white and both
     * button texts are black. cardAlternateBackgroundColor repeats surfaceHighColor.
     */
    private fun blackNeonTheme() = ThemeState(
        presetName = "Black Neon",
        surfaceColor = Color(0xFF000000),
        surfaceHighColor = Color(0xFF050510),
        cardBackgroundColor = Color(0xFF101020),
        cardAlternateBackgroundColor = Color(0xFF050510),
        textPrimaryColor = Color(0xFFFFFFFF),
        textSecondaryColor = Color(0xFFB8C8E8),
        textTertiaryColor = Color(0xFF9CA3AF),
        primaryColor = Color(0xFF06B6D4),
        buttonPrimaryBackgroundColor = Color(0xFF9CA3AF),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFA3E635),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFB8C8E8),
        buttonPrimaryBorderColor = Color(0xFFA3E635),
        iconActiveColor = Color(0xFFA3E635),
        iconActiveBackgroundColor = Color(0xFFBEF264),
        borderActiveColor = Color(0xFF06B6D4),
        borderInactiveColor = Color(0xFFA5F3FC),
        inputBackgroundColor = Color(0xFF1A2040),
        bottomNavBackgroundColor = Color(0xFF101830),
        iconInactiveColor = Color(0xFFA3E635)
    )

    /**
     * primaryColor and borderActiveColor hold the same value. Changing the main colour here means
     * changing both, which is what applyCustomColors does for organizations.
     */
    private fun blackCherryTheme() = ThemeState(
        presetName = "Black Cherry",
        surfaceColor = Color(0xFF000000),
        surfaceHighColor = Color(0xFF0A0505),
        cardBackgroundColor = Color(0xFF1A0A0A),
        cardAlternateBackgroundColor = Color(0xFF0A0505),
        textPrimaryColor = Color(0xFFFFFFFF),
        textSecondaryColor = Color(0xFFE8C0C0),
        textTertiaryColor = Color(0xFFA1A1AA),
        primaryColor = Color(0xFFEF4444),
        buttonPrimaryBackgroundColor = Color(0xFFA1A1AA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFFACC15),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFE8C0C0),
        buttonPrimaryBorderColor = Color(0xFFFACC15),
        iconActiveColor = Color(0xFFFACC15),
        iconActiveBackgroundColor = Color(0xFFFDE047),
        borderActiveColor = Color(0xFFEF4444),
        borderInactiveColor = Color(0xFFFCA5A5),
        inputBackgroundColor = Color(0xFF3A1A1A),
        bottomNavBackgroundColor = Color(0xFF2A1010),
        iconInactiveColor = Color(0xFFFACC15)
    )

    /**
     * textTertiaryColor and buttonPrimaryBackgroundColor share one value. iconActiveColor,
     * iconInactiveColor, buttonPrimaryBorderColor and buttonSecondaryBackgroundColor share
     * another.
     */
    private fun blackEmeraldTheme() = ThemeState(
        presetName = "Black Emerald",
        surfaceColor = Color(0xFF000000),
        surfaceHighColor = Color(0xFF050A05),
        cardBackgroundColor = Color(0xFF0A1A0A),
        cardAlternateBackgroundColor = Color(0xFF050A05),
        textPrimaryColor = Color(0xFFFFFFFF),
        textSecondaryColor = Color(0xFFC0E8C0),
        textTertiaryColor = Color(0xFF9CA3AF),
        primaryColor = Color(0xFF10B981),
        buttonPrimaryBackgroundColor = Color(0xFF9CA3AF),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF97316),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFC0E8C0),
        buttonPrimaryBorderColor = Color(0xFFF97316),
        iconActiveColor = Color(0xFFF97316),
        iconActiveBackgroundColor = Color(0xFFFB923C),
        borderActiveColor = Color(0xFF10B981),
        borderInactiveColor = Color(0xFFA7F3D0),
        inputBackgroundColor = Color(0xFF1A3A2A),
        bottomNavBackgroundColor = Color(0xFF102A1A),
        iconInactiveColor = Color(0xFFF97316)
    )

    /**
     * inputBackgroundColor and bottomNavBackgroundColor differ here, as in all white and black
     * presets. In every coloured preset those two fields hold the same value.
     */
    private fun blackVioletTheme() = ThemeState(
        presetName = "Black Violet",
        surfaceColor = Color(0xFF000000),
        surfaceHighColor = Color(0xFF08050A),
        cardBackgroundColor = Color(0xFF140A1A),
        cardAlternateBackgroundColor = Color(0xFF08050A),
        textPrimaryColor = Color(0xFFFFFFFF),
        textSecondaryColor = Color(0xFFD0C0E8),
        textTertiaryColor = Color(0xFFA1A1AA),
        primaryColor = Color(0xFFA855F7),
        buttonPrimaryBackgroundColor = Color(0xFFA1A1AA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFF22D3EE),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFD0C0E8),
        buttonPrimaryBorderColor = Color(0xFF22D3EE),
        iconActiveColor = Color(0xFF22D3EE),
        iconActiveBackgroundColor = Color(0xFF67E8F9),
        borderActiveColor = Color(0xFFA855F7),
        borderInactiveColor = Color(0xFFE9D5FF),
        inputBackgroundColor = Color(0xFF2A1A3A),
        bottomNavBackgroundColor = Color(0xFF1A102A),
        iconInactiveColor = Color(0xFF22D3EE)
    )

    // ========== COLORED THEMES ==========

    private fun tealTheme() = ThemeState(
        presetName = "Teal",
        surfaceColor = Color(0xFF115E59),
        surfaceHighColor = Color(0xFF0D4F4A),
        cardBackgroundColor = Color(0xFF1A6B65),
        cardAlternateBackgroundColor = Color(0xFF0D4F4A),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFA8D5D1),
        textTertiaryColor = Color(0xFF99F6E4),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFF99F6E4),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF472B6),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFA8D5D1),
        buttonPrimaryBorderColor = Color(0xFFF472B6),
        iconActiveColor = Color(0xFFF472B6),
        iconActiveBackgroundColor = Color(0xFFF9A8D4),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF2A7A74),
        bottomNavBackgroundColor = Color(0xFF2A7A74),
        iconInactiveColor = Color(0xFFF472B6)
    )

    /**
     * Like the other coloured presets, inputBackgroundColor and bottomNavBackgroundColor are one
     * value, and cardAlternateBackgroundColor repeats surfaceHighColor. Both buttons use black
     * text, as in every coloured preset except copper.
     */
    private fun navyTheme() = ThemeState(
        presetName = "Navy",
        surfaceColor = Color(0xFF1E3A5F),
        surfaceHighColor = Color(0xFF162D4D),
        cardBackgroundColor = Color(0xFF264570),
        cardAlternateBackgroundColor = Color(0xFF162D4D),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFB8CCE0),
        textTertiaryColor = Color(0xFF93C5FD),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFF93C5FD),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF97316),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFB8CCE0),
        buttonPrimaryBorderColor = Color(0xFFF97316),
        iconActiveColor = Color(0xFFF97316),
        iconActiveBackgroundColor = Color(0xFFFB923C),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF2A4A70),
        bottomNavBackgroundColor = Color(0xFF2A4A70),
        iconInactiveColor = Color(0xFFF97316)
    )

    /**
     * Uses the same accent as plum: icon states, secondary button fill and primary button border
     * all take one value.
     */
    private fun burgundyTheme() = ThemeState(
        presetName = "Burgundy",
        surfaceColor = Color(0xFF5C1A35),
        surfaceHighColor = Color(0xFF4A1428),
        cardBackgroundColor = Color(0xFF6E2040),
        cardAlternateBackgroundColor = Color(0xFF4A1428),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFE8C0CC),
        textTertiaryColor = Color(0xFFFDA4AF),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFFDA4AF),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFF22D3EE),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFE8C0CC),
        buttonPrimaryBorderColor = Color(0xFF22D3EE),
        iconActiveColor = Color(0xFF22D3EE),
        iconActiveBackgroundColor = Color(0xFF67E8F9),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF7A2A48),
        bottomNavBackgroundColor = Color(0xFF7A2A48),
        iconInactiveColor = Color(0xFF22D3EE)
    )

    /**
     * The only preset where buttonPrimaryBackgroundColor differs from textTertiaryColor and
     * buttonSecondaryBorderColor differs from textSecondaryColor. Edits to the text tiers here do
     * not need to be copied to the buttons.
     */
    private fun coralTheme() = ThemeState(
        presetName = "Coral",
        surfaceColor = Color(0xFFB84A4A),
        surfaceHighColor = Color(0xFFA03E3E),
        cardBackgroundColor = Color(0xFFC85858),
        cardAlternateBackgroundColor = Color(0xFFA03E3E),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFFECACA),
        textTertiaryColor = Color(0xFFE0B0B0),
        primaryColor = Color(0xFF1E3A5F),
        buttonPrimaryBackgroundColor = Color(0xFFFECACA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFA3E635),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFFFD8D8),
        buttonPrimaryBorderColor = Color(0xFFA3E635),
        iconActiveColor = Color(0xFFA3E635),
        iconActiveBackgroundColor = Color(0xFFBEF264),
        borderActiveColor = Color(0xFF1E3A5F),
        borderInactiveColor = Color(0xFF93C5FD),
        inputBackgroundColor = Color(0xFF8A3030),
        bottomNavBackgroundColor = Color(0xFF8A3030),
        iconInactiveColor = Color(0xFFA3E635)
    )

    /**
     * textSecondaryColor and textTertiaryColor are the same value, so the two lower text tiers
     * look alike. Sunset does the same.
     */
    private fun slateTheme() = ThemeState(
        presetName = "Slate",
        surfaceColor = Color(0xFF475569),
        surfaceHighColor = Color(0xFF3D4A5C),
        cardBackgroundColor = Color(0xFF536077),
        cardAlternateBackgroundColor = Color(0xFF3D4A5C),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFCBD5E1),
        textTertiaryColor = Color(0xFFCBD5E1),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFCBD5E1),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF472B6),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFCBD5E1),
        buttonPrimaryBorderColor = Color(0xFFF472B6),
        iconActiveColor = Color(0xFFF472B6),
        iconActiveBackgroundColor = Color(0xFFF9A8D4),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF5A6577),
        bottomNavBackgroundColor = Color(0xFF5A6577),
        iconInactiveColor = Color(0xFFF472B6)
    )

    /**
     * Matched only by the key "forest". "white forest" has its own branch, so lowercasing never
     * makes the two collide.
     */
    private fun forestTheme() = ThemeState(
        presetName = "Forest",
        surfaceColor = Color(0xFF14532D),
        surfaceHighColor = Color(0xFF0F3D22),
        cardBackgroundColor = Color(0xFF1A6338),
        cardAlternateBackgroundColor = Color(0xFF0F3D22),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFA8D5B8),
        textTertiaryColor = Color(0xFFBBF7D0),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFBBF7D0),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF97316),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFA8D5B8),
        buttonPrimaryBorderColor = Color(0xFFF97316),
        iconActiveColor = Color(0xFFF97316),
        iconActiveBackgroundColor = Color(0xFFFB923C),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF2A5040),
        bottomNavBackgroundColor = Color(0xFF2A5040),
        iconInactiveColor = Color(0xFFF97316)
    )

    /**
     * borderInactiveColor is a fixed value that teal, navy, burgundy, slate, forest, deep ocean
     * and black gold also use. It is not derived from primaryColor.
     */
    private fun plumTheme() = ThemeState(
        presetName = "Plum",
        surfaceColor = Color(0xFF581C87),
        surfaceHighColor = Color(0xFF4A1772),
        cardBackgroundColor = Color(0xFF6B21A8),
        cardAlternateBackgroundColor = Color(0xFF4A1772),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFD8C0E8),
        textTertiaryColor = Color(0xFFE9D5FF),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFE9D5FF),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFF22D3EE),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFD8C0E8),
        buttonPrimaryBorderColor = Color(0xFF22D3EE),
        iconActiveColor = Color(0xFF22D3EE),
        iconActiveBackgroundColor = Color(0xFF67E8F9),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF602A78),
        bottomNavBackgroundColor = Color(0xFF602A78),
        iconInactiveColor = Color(0xFF22D3EE)
    )

    /**
     * The only coloured preset whose secondary button text is white rather than black.
     * textPrimaryColor is an explicit ARGB literal instead of Color.White, as in sunset.
     */
    private fun copperTheme() = ThemeState(
        presetName = "Copper",
        surfaceColor = Color(0xFF78350F),
        surfaceHighColor = Color(0xFF632B0D),
        cardBackgroundColor = Color(0xFF8B4513),
        cardAlternateBackgroundColor = Color(0xFF632B0D),
        textPrimaryColor = Color(0xFFFFF8F0),
        textSecondaryColor = Color(0xFFE8D8C8),
        textTertiaryColor = Color(0xFFFED7AA),
        primaryColor = Color(0xFFFEF3C7),
        buttonPrimaryBackgroundColor = Color(0xFFFED7AA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFA855F7),
        buttonSecondaryTextColor = Color(0xFFFFFFFF),
        buttonSecondaryBorderColor = Color(0xFFE8D8C8),
        buttonPrimaryBorderColor = Color(0xFFA855F7),
        iconActiveColor = Color(0xFFA855F7),
        iconActiveBackgroundColor = Color(0xFFC084FC),
        borderActiveColor = Color(0xFFFEF3C7),
        borderInactiveColor = Color(0xFFFFFBEB),
        inputBackgroundColor = Color(0xFF8A5038),
        bottomNavBackgroundColor = Color(0xFF8A5038),
        iconInactiveColor = Color(0xFFA855F7)
    )

    /**
     * Looked up by the two-word key "deep ocean". "deepocean" or "deep_ocean" match no branch and
     * fall to the teal default.
     */
    private fun deepOceanTheme() = ThemeState(
        presetName = "Deep Ocean",
        surfaceColor = Color(0xFF164E63),
        surfaceHighColor = Color(0xFF0E3F50),
        cardBackgroundColor = Color(0xFF1E5F75),
        cardAlternateBackgroundColor = Color(0xFF0E3F50),
        textPrimaryColor = Color.White,
        textSecondaryColor = Color(0xFFA8D8E8),
        textTertiaryColor = Color(0xFFA5F3FC),
        primaryColor = Color(0xFFFBBF24),
        buttonPrimaryBackgroundColor = Color(0xFFA5F3FC),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFF472B6),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFA8D8E8),
        buttonPrimaryBorderColor = Color(0xFFF472B6),
        iconActiveColor = Color(0xFFF472B6),
        iconActiveBackgroundColor = Color(0xFFF9A8D4),
        borderActiveColor = Color(0xFFFBBF24),
        borderInactiveColor = Color(0xFFFEF3C7),
        inputBackgroundColor = Color(0xFF1A5068),
        bottomNavBackgroundColor = Color(0xFF1A5068),
        iconInactiveColor = Color(0xFFF472B6)
    )

    /**
     * Shares primaryColor, borderActiveColor and borderInactiveColor with coral. Like slate, it
     * uses one value for both secondary and tertiary text.
     */
    private fun sunsetTheme() = ThemeState(
        presetName = "Sunset",
        surfaceColor = Color(0xFF9A3412),
        surfaceHighColor = Color(0xFF7C2D12),
        cardBackgroundColor = Color(0xFFB45118),
        cardAlternateBackgroundColor = Color(0xFF7C2D12),
        textPrimaryColor = Color(0xFFFFFBF5),
        textSecondaryColor = Color(0xFFFED7AA),
        textTertiaryColor = Color(0xFFFED7AA),
        primaryColor = Color(0xFF1E3A5F),
        buttonPrimaryBackgroundColor = Color(0xFFFED7AA),
        buttonPrimaryTextColor = Color(0xFF000000),
        buttonSecondaryBackgroundColor = Color(0xFFA3E635),
        buttonSecondaryTextColor = Color(0xFF000000),
        buttonSecondaryBorderColor = Color(0xFFFED7AA),
        buttonPrimaryBorderColor = Color(0xFFA3E635),
        iconActiveColor = Color(0xFFA3E635),
        iconActiveBackgroundColor = Color(0xFFBEF264),
        borderActiveColor = Color(0xFF1E3A5F),
        borderInactiveColor = Color(0xFF93C5FD),
        inputBackgroundColor = Color(0xFFB84A1A),
        bottomNavBackgroundColor = Color(0xFFB84A1A),
        iconInactiveColor = Color(0xFFA3E635)
    )
}
