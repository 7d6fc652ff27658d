package dev.rose.chestcaravan.move;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoubleBlockCombiner;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Chest detection and container resolution. */
public final class MovableChests {
	private MovableChests() {
	}

	/**
	 * Movable chests. Datapack-overridable: add a block to this block tag
	 * (data/chestcaravan/tags/block/movable_chests.json) to make it movable.
	 * Only blocks with a {@link net.minecraft.world.Container} block entity count.
	 */
	public static final TagKey<Block> TAG = TagKey.create(Registries.BLOCK,
			Identifier.fromNamespaceAndPath("chestcaravan", "movable_chests"));

	/** True if the block is in {@link #TAG} and has a container block entity. */
	public static boolean isMovableChest(final Level level, final BlockPos pos, final BlockState state) {
		// Being in the tag is not enough. A tagged block with no Container block entity is
		// rejected.
		return state.is(MovableChests.TAG)
				&& level.getBlockEntity(pos) instanceof Container;
	}

	private static boolean isConnectingChest(final Block b) {
		return b instanceof ChestBlock;
	}

	/** True for either half of a double chest. */
	public static boolean isDouble(final BlockState s) {
		// Only ChestBlock can be double. Other tagged containers always count as single.
		return MovableChests.isConnectingChest(s.getBlock())
				&& ChestBlock.getBlockType(s) != DoubleBlockCombiner.BlockType.SINGLE;
	}

	/** The other half of a double chest. */
	public static BlockPos otherHalf(final BlockState s, final BlockPos pos) {
		// Only meaningful when isDouble is true. Callers check that first.
		return ChestBlock.getConnectedBlockPos(pos, s);
	}

	/**
	 * The container backing a chest: a {@link ChestBlock} resolves its merged
	 * DOUBLE inventory (both halves), ignoring blocked checks, via the
	 * public {@code getContainer}. Other tagged blocks are plain containers.
	 */
	public static Container resolveContainer(final Level level, final BlockPos chestPos, final BlockState chestState) {
		final Block b = chestState.getBlock();
		if (b instanceof ChestBlock chestBlock) {
			// The true argument makes resolution ignore the blocked checks, so an obstructed chest
			// still resolves to its merged inventory.
			return ChestBlock.getContainer(chestBlock, chestState, level, chestPos, true);
		}
		final BlockEntity be = level.getBlockEntity(chestPos);
		// Null when the block entity is missing or not a Container.
		return be instanceof Container c ? c : null;
	}

	/** True if this chest, or the other half of a double chest, still has a loot table. */
	public static boolean hasPendingLoot(final Level level, final BlockPos chestPos, final BlockState chestState) {
		if (MovableChests.lootPending(level.getBlockEntity(chestPos))) {
			return true;
		}
		// The other half is looked up only for double chests. A single chest has no partner
		// position to check.
		return MovableChests.isDouble(chestState)
				&& MovableChests.lootPending(level.getBlockEntity(MovableChests.otherHalf(chestState, chestPos)));
	}

	private static boolean lootPending(final BlockEntity be) {
		// Block entities that are not RandomizableContainerBlockEntity never count as having
		// pending loot.
		return be instanceof RandomizableContainerBlockEntity r && r.getLootTable() != null;
	}

	/** True if this chest, or the other half of a double chest, is locked. */
	public static boolean isLocked(final Level level, final BlockPos chestPos, final BlockState chestState) {
		if (MovableChests.locked(level.getBlockEntity(chestPos))) {
			return true;
		}
		return MovableChests.isDouble(chestState)
				&& MovableChests.locked(level.getBlockEntity(MovableChests.otherHalf(chestState, chestPos)));
	}

	private static boolean locked(final BlockEntity be) {
		// Block entities that are not BaseContainerBlockEntity never count as locked.
		return be instanceof BaseContainerBlockEntity c && c.isLocked();
	}
}
