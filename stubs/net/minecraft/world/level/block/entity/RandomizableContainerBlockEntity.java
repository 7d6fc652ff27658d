// Stand-in for Minecraft: a container that may have a loot table not yet generated (chest, trapped chest, barrel).
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    private Identifier lootTable;

    public Identifier getLootTable() { return lootTable; }

    /** Host: the loot table to generate on first opening (null: none pending). */
    public void setLootTable(Identifier lootTable) { this.lootTable = lootTable; }
}
