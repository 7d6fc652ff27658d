// Stand-in for Minecraft: data fixer types (nothing is upgraded here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_MAP_INDEX
}
