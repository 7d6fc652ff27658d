package dev.rose.chestcaravan.config;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * All tunables. Rewritten on every load that reads the file (or finds none) so new fields get
 * their defaults appended to the file automatically.
 */
public final class CaravanConfig {
    /**
     * Pretty printing keeps the file readable and editable by hand, since load() rewrites it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("chestcaravan.json");

    /**
     * Starts as defaults so get() never returns null, even before load() runs. load() swaps in a
     * new instance and never mutates the old one.
     */
    private static CaravanConfig instance = new CaravanConfig();

    /** Use the dev codename for the chat prefix and the Portage display name. */
    public boolean useDevNames = false;
    /** Item id of the select item. */
    public String selectItem = "minecraft:sea_pickle";
    /** Remove the source chest after a move. */
    public boolean removeSourceChest = false;
    /** Return the moved chest as an item. On by default. */
    public boolean returnChestItem = true;
    /**
     * When true (default), cut/paste is gated on holding a Portage-enchanted
     * select item. Portage I/II/III cap the queue at 3/8/16 chests and unlock
     * the Existing/Filter modes. maxChests ceilings on top.
     */
    public boolean requireEnchant = true;
    /** Hard ceiling on the global chest cap (the Portage level may lower it). */
    public int maxChests = 16;
    /** Keybind-driven cut/paste additionally requires holding the select item. */
    public boolean keybindsRequireSelectItem = true;
    /** Max claim radius. */
    public int maxClaimRadius = 64;
    /** Max claims one player can have. */
    public int maxClaimsPerPlayer = 3;
    /**
     * Master switch for the per-session admin claim bypass toggle. Ops do not
     * bypass claims ambiently; an admin has to turn the bypass on.
     */
    public boolean adminBypassClaims = true;
    /** Append a line to a world-scoped move log on every cut / uncut / paste / denial. */
    public boolean moveLog = true;
    /** Rotate the move log at roughly this many KB. */
    public int logMaxSizeKb = 2048;
    /**
     * Include a compact item-kind summary (top item kinds by count) in
     * cut/paste/sweep log lines. False keeps the lines count-only.
     */
    public boolean logDetailedItems = true;
    /**
     * Include a compact PER-SLOT layout tail in cut and Normal-paste log lines
     * ({@code slots=<size>|<idx>:<id>:<count>;...}), which the admin move history's
     * Layout view reads. False disables that view for new lines and keeps the log smaller.
     * Paste-sweep lines never carry it.
     */
    public boolean logSlotDetail = true;
    /**
     * Names or UUIDs granted caravan-admin (menu + bypass) in addition to
     * players with permission level 2+.
     */
    public String[] adminExtraPlayers = new String[0];
    /** Free-form note so the file is self-explanatory. */
    public String _comment = "requireEnchant gates cut/paste on a Portage-enchanted held select item (level I/II/III caps the queue at 3/8/16 and unlocks Existing/Filter modes). maxChests further caps the queue. useDevNames swaps the chat prefix AND the Portage display name to the dev codename (name change applies on next world load). maxClaimRadius/maxClaimsPerPlayer bound player claims; adminBypassClaims is the MASTER SWITCH for the per-session admin claim bypass toggle (ops no longer bypass ambiently). moveLog appends every cut/uncut/paste/denied to <world>/chestcaravan-logs/moves.log (rotated past logMaxSizeKb). logDetailedItems appends an item-kind summary (top kinds by count) to cut/paste/sweep log lines; false keeps count-only lines. logSlotDetail appends a compact per-slot tail (|| slots=size|index:id:count;...) to cut and Normal-paste lines, which is what the admin history's Layout view reads; false disables that view for new lines and keeps the log smaller. adminExtraPlayers grants caravan-admin (menu + bypass) to listed names/UUIDs in addition to permission level 2+.";

    /**
     * Transient, so Gson neither writes nor reads it. It stays sea pickle until resolve() runs on
     * a loaded instance.
     */
    private transient Item resolvedSelectItem = Items.SEA_PICKLE;

    public static CaravanConfig get() {
        return instance;
    }

    public Item selectItemAsItem() {
        return resolvedSelectItem;
    }

    /**
     * Floored at 1 so a zero or negative value in the file still allows one chest.
     */
    public int maxChests() {
        return Math.max(1, maxChests);
    }

    public int maxClaimRadius() {
        return Math.max(1, maxClaimRadius);
    }

    /**
     * Floored at 0, not 1: zero is a valid setting meaning no claims, and a negative value reads
     * as zero.
     */
    public int maxClaimsPerPlayer() {
        return Math.max(0, maxClaimsPerPlayer);
    }

    /** Rotation threshold in bytes (floor so a bad value can't disable rotation). */
    public long logMaxSizeBytes() {
        // Cast to long before multiplying so a large KB value cannot overflow int. For example,
        // 2048 KB gives 2,097,152 bytes, and 0 or a negative value gives 1024 bytes.
        return (long) Math.max(1, logMaxSizeKb) * 1024L;
    }

    public static void load() {
        // Starting from a fresh default instance means a missing file or a failed parse both leave
        // every field at its default.
        CaravanConfig cfg = new CaravanConfig();
        boolean readFailed = false;
        if (Files.exists(PATH)) {
            try (Reader r = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                CaravanConfig parsed = GSON.fromJson(r, CaravanConfig.class);
                // fromJson returns null for an empty file, and in that case the defaults are kept.
                if (parsed != null) cfg = parsed;
            } catch (Exception e) {
                ChestCaravan.LOGGER.warn("Failed to read config, using defaults", e);
                readFailed = true;
            }
        }
        // Resolve before publishing, so no caller of get() sees an instance whose item has not
        // been resolved yet.
        cfg.resolve();
        instance = cfg;
        // Rewrite so newly added fields + comment show up, but never over a file that failed to
        // parse: that would replace the user's settings with the defaults.
        if (!readFailed) save();
    }

    private void resolve() {
        Identifier id = Identifier.tryParse(selectItem);
        // An unparseable id and an id missing from the registry both end up null and take the
        // fallback below.
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) {
            ChestCaravan.LOGGER.warn("Unknown selectItem '{}', falling back to sea_pickle", selectItem);
            item = Items.SEA_PICKLE;
        }
        this.resolvedSelectItem = item;
    }

    private static void save() {
        try {
            // Creates the config directory on a first run before the writer opens the file.
            Files.createDirectories(PATH.getParent());
            try (Writer w = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, w);
            }
        } catch (IOException e) {
            ChestCaravan.LOGGER.warn("Failed to write config", e);
        }
    }
}
