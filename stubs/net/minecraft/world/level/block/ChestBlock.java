// Stand-in for Minecraft: chest and trapped chest; two halves can pair into one double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block {
    public ChestBlock() {
        super(true);
    }

    public static DoubleBlockCombiner.BlockType getBlockType(BlockState state) {
        return state instanceof Half h ? h.type : DoubleBlockCombiner.BlockType.SINGLE;
    }

    /** The other half's position (the position itself for a single chest). */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        return state instanceof Half h ? pos.offset(h.dx, 0, h.dz) : pos;
    }

    /** The chest's slots; for a double chest both halves, the FIRST half's slots first. */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        Container self = (Container) level.getBlockEntity(pos);
        if (!(state instanceof Half h)) return self;
        Container other = (Container) level.getBlockEntity(getConnectedBlockPos(pos, state));
        return h.type == DoubleBlockCombiner.BlockType.FIRST ? new CompoundContainer(self, other) : new CompoundContainer(other, self);
    }

    /** The state of one half of a double chest: which half, and the offset to the other one. */
    public static final class Half extends BlockState {
        private final DoubleBlockCombiner.BlockType type;
        private final int dx, dz;

        public Half(Block block, DoubleBlockCombiner.BlockType type, int dx, int dz) {
            super(block);
            this.type = type;
            this.dx = dx;
            this.dz = dz;
        }
    }
}
