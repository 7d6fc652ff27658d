package dev.rose.chestcaravan.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Client-only key mappings, registered by {@link #register()}.
 * <ul>
 *   <li>{@code gui} (default right shift) opens the caravan GUI.
 *   <li>{@code cut}/{@code paste} are unbound by default; bind them in the controls settings.
 * </ul>
 */
public final class CaravanKeybinds {

    private CaravanKeybinds() {}

    /** The command keybinds. */
    public static KeyMapping cut;
    public static KeyMapping paste;

    /** The GUI keybind. */
    public static KeyMapping gui;

    /**
     * Call once during client setup. All three fields stay null until this runs.
     */
    public static void register() {
        // All three mappings share this category, so they are listed together in the controls
        // settings.
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("chestcaravan", "main"));

        // Default unbound.
        cut = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.chestcaravan.cut",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                category));

        // Default unbound.
        paste = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.chestcaravan.paste",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                category));

        // Default 344 (GLFW right shift).
        gui = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.chestcaravan.gui",
                InputConstants.Type.KEYSYM,
                344,
                category));
    }
}
