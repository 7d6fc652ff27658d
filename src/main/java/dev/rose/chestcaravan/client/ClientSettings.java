package dev.rose.chestcaravan.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.rose.chestcaravan.ChestCaravan;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client GUI preferences, kept in memory and written as pretty-printed JSON to
 * chestcaravan-client.json in the config directory.
 */
public final class ClientSettings {
    private ClientSettings() {}

    public enum Style {
        NORMAL,
        DARK,
        PASSTHROUGH;

        public Style next() {
            Style[] values = values();
            // Wraps around, so the last constant cycles back to the first (PASSTHROUGH to NORMAL).
            return values[(ordinal() + 1) % values.length];
        }

        public String display() {
            return switch (this) {
                case NORMAL -> "Normal";
                case DARK -> "Dark";
                case PASSTHROUGH -> "See-through";
            };
        }
    }

    public enum GuiScale {
        AUTO,
        X100,
        X150,
        X200;

        public GuiScale next() {
            GuiScale[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        public String display() {
            return switch (this) {
                case AUTO -> "Auto";
                case X100 -> "1.0x";
                case X150 -> "1.5x";
                case X200 -> "2.0x";
            };
        }

        public float factor() {
            return switch (this) {
                // Zero marks AUTO rather than being a usable multiplier.
                case AUTO -> 0f;
                case X100 -> 1f;
                case X150 -> 1.5f;
                case X200 -> 2f;
            };
        }
    }

    /**
     * Plain Gson form of the settings. Enums are stored as names so unknown values fall back while
     * parsing instead of failing. Keys missing from the file keep these field defaults.
     */
    private static final class Data {
        String style = Style.NORMAL.name();
        String guiScale = GuiScale.AUTO.name();
        boolean inventoryShown = false;
        /** Whether the one-time move from NORMAL to DARK has run, so it isn't repeated on every launch. */
        boolean styleMigrated = false;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("chestcaravan-client.json");

    /**
     * In-memory values before load(), which overwrites all four.
     */
    private static Style style = Style.DARK;
    private static GuiScale guiScale = GuiScale.AUTO;
    private static boolean inventoryShown = false;
    private static boolean styleMigrated = false;

    public static Style style() { return style; }
    public static GuiScale guiScale() { return guiScale; }

    public static boolean inventoryShown() { return inventoryShown; }

    public static void cycleStyle() { style = style.next(); save(); }
    public static void cycleGuiScale() { guiScale = guiScale.next(); save(); }

    /** Toggle whether the inventory is shown, and save. */
    public static void toggleInventory() { inventoryShown = !inventoryShown; save(); }

    public static void load() {
        Data data = new Data();
        boolean readFailed = false;
        // A missing file, an empty file (which parses to null) or a read error all fall back to
        // Data defaults.
        if (Files.exists(PATH)) {
            try (Reader r = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                Data parsed = GSON.fromJson(r, Data.class);
                if (parsed != null) data = parsed;
            } catch (Exception e) {
                ChestCaravan.LOGGER.warn("Failed to read client GUI settings, using defaults", e);
                readFailed = true;
            }
        }
        style = parseStyle(data.style);
        guiScale = parseScale(data.guiScale);
        inventoryShown = data.inventoryShown;
        styleMigrated = data.styleMigrated;
        // This also runs on first launch with no file. The default NORMAL becomes DARK, so fresh
        // installs start on DARK. The flag is saved so it never runs again, but not over a file that
        // failed to parse, which would replace the user's settings with the defaults.
        if (!styleMigrated) {
            // Existing users still on the old default move to DARK once; after that their choice sticks.
            if (style == Style.NORMAL) style = Style.DARK;
            styleMigrated = true;
            if (!readFailed) save();
        }
    }

    private static Style parseStyle(String s) {
        if (s != null) for (Style v : Style.values()) if (v.name().equalsIgnoreCase(s)) return v;
        // Null or unrecognised names fall back to NORMAL.
        return Style.NORMAL;
    }

    private static GuiScale parseScale(String s) {
        if (s != null) {
            // The old X125 value maps up to X150.
            if (s.equalsIgnoreCase("X125")) return GuiScale.X150; // migrate off the dropped 125% step
            for (GuiScale v : GuiScale.values()) if (v.name().equalsIgnoreCase(s)) return v;
        }
        return GuiScale.AUTO;
    }

    /**
     * Write failures are only logged, and the in-memory values stay as set.
     */
    private static void save() {
        Data data = new Data();
        data.style = style.name();
        data.guiScale = guiScale.name();
        data.inventoryShown = inventoryShown;
        data.styleMigrated = styleMigrated;
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer w = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
        } catch (IOException e) {
            ChestCaravan.LOGGER.warn("Failed to write client GUI settings", e);
        }
    }
}
