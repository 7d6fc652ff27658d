// Stand-in for Minecraft: a block kind; container blocks get a 27-slot block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final boolean container;

    public Block(boolean container) {
        this.container = container;
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** The item with the same id, or air. */
    public Item asItem() {
        return BuiltInRegistries.ITEM.getOptional(BuiltInRegistries.BLOCK.getKey(this)).orElse(Items.AIR);
    }

    public BlockEntity newBlockEntity() {
        return container ? new RandomizableContainerBlockEntity() : null;
    }
}
