package dev.rose.chestcaravan.client;

/**
 * A full colour palette for the Caravan GUI, one per {@link ClientSettings.Style}. Colours are ARGB;
 * {@code dim} is the full-screen backdrop drawn behind the panel. Three built-ins exist:
 * {@link #NORMAL} (light grey), {@link #DARK} (dark translucent) and {@link #PASSTHROUGH} (mostly
 * translucent, for a see-through backdrop).
 */
public record CaravanTheme(
        int dim,
        int panelBg, int panelTL, int panelBR, int outline,
        int recessBg, int recessTL, int recessBR,
        int rowBg, int rowHeaderBg,
        int btnBg, int btnTL, int btnBR, int btnHoverBg, int btnText,
        int lockedBg, int lockedTL, int lockedBR, int lockedText,
        int selBg, int selTL, int selBR, int selText,
        int textStrong, int textMuted, int textWhite,
        int accent, int accentGold, int danger,
        int slotBg, int slotTL, int slotBR,
        boolean bodyShadow) {

    /** The light grey style with opaque surfaces. */
    public static final CaravanTheme NORMAL = new CaravanTheme(
            0xB3000000,
            0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555, 0xFF14141A,
            0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF,
            0xFFC6C6C6, 0xFFB6B6B6,
            0xFFA0A0A0, 0xFFE0E0E0, 0xFF4C4C4C, 0xFF93A5D6, 0xFFFFFFFF,
            0xFF7A7A7A, 0xFF9A9A9A, 0xFF565656, 0xFFACACAC,
            0xFF585858, 0xFF2F2F2F, 0xFF8F8F8F, 0xFFFFFF55,
            0xFF404040, 0xFF6B6B6B, 0xFFFFFFFF,
            0xFFFFFF55, 0xFFFFD800, 0xFFFF5555,
            0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF,
            false);

    /** A dark translucent panel with near-black recessed regions. */
    public static final CaravanTheme DARK = new CaravanTheme(
            0x66000000,
            0x8A22242A, 0x804A4D53, 0x80141518, 0xFF000000,
            0xF017181B, 0xFF000000, 0xFF3A3D42,
            0xF02B2D31, 0xF034363B,
            0xFF3A3D42, 0xFF55585F, 0xFF17181B, 0xFF3D4E7A, 0xFFE6E8EC,
            0xE026282C, 0xFF3A3D42, 0xFF141518, 0xFF6A6D73,
            0xFF1E2024, 0xFF000000, 0xFF44474D, 0xFFFFFF55,
            0xFFD6D9DE, 0xFFA6ABB4, 0xFFFFFFFF,
            0xFFFFFF55, 0xFFFFD24A, 0xFFFF6B6B,
            0xFF17181B, 0xFF000000, 0xFF3A3D42,
            true);

    /**
     * Mostly translucent surfaces meant to sit on a see-through backdrop, with opaque text so it
     * stays legible.
     */
    public static final CaravanTheme PASSTHROUGH = new CaravanTheme(
            0x22000000,
            0x55202024, 0x66FFFFFF, 0x66000000, 0x99000000,
            0x55101014, 0x66000000, 0x55FFFFFF,
            0x44202024, 0x55303038,
            0x77303038, 0x88FFFFFF, 0x88000000, 0x993D4E7A, 0xFFFFFFFF,
            0x55202024, 0x66FFFFFF, 0x66000000, 0xFFBFC3C9,
            0x88101014, 0x88000000, 0x66FFFFFF, 0xFFFFFF55,
            0xFFFFFFFF, 0xFFD0D3D8, 0xFFFFFFFF,
            0xFFFFFF55, 0xFFFFD800, 0xFFFF7777,
            0x55101014, 0x66000000, 0x55FFFFFF,
            true);

    /**
     * Maps each style to its built-in palette. The switch expression must cover every Style
     * constant, so adding a style without a palette here fails to compile. A null style throws
     * NullPointerException.
     */
    public static CaravanTheme of(ClientSettings.Style style) {
        return switch (style) {
            case NORMAL -> NORMAL;
            case DARK -> DARK;
            case PASSTHROUGH -> PASSTHROUGH;
        };
    }
}
