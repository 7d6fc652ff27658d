// Stand-in for Minecraft: a named key binding that counts its presses until consumed.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every key mapping by name, e.g. "key.pickItem" or "key.chestcaravan.gui". */
    public static final Map<String, KeyMapping> ALL = new HashMap<>();
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        ALL.put(name, this);
    }

    /** Host: the key is pressed once. */
    public void press() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category() {
        public static Category register(Identifier id) {
            return new Category();
        }
    }
}
