// Stand-in for Minecraft: a server dimension; chunks load on access and can be unloaded by the host.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoubleBlockCombiner.BlockType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    /** Every chunk ever touched in each world and dimension, kept while unloaded and across restarts (as on disk). */
    private static final Map<String, Map<Long, LevelChunk>> WORLDS = new HashMap<>();
    private final Map<Long, LevelChunk> chunks;
    private final Set<Long> loaded = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
        chunks = WORLDS.computeIfAbsent(server.getWorldPath(LevelResource.ROOT) + " " + dimension.identifier(), k -> new HashMap<>());
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = (long) x << 32 | (z & 0xFFFFFFFFL);
        loaded.add(key);
        return chunks.computeIfAbsent(key, k -> new LevelChunk());
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return loaded.contains((long) x << 32 | (z & 0xFFFFFFFFL));
    }

    /** Host: unloads the chunk at chunk coordinates x, z; its blocks come back when it loads again. */
    public void unloadChunk(int x, int z) {
        loaded.remove((long) x << 32 | (z & 0xFFFFFFFFL));
    }

    /** Replacing one half of a double chest leaves the other half a single chest. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        BlockPos other = ChestBlock.getConnectedBlockPos(pos, old);
        BlockState otherState = getBlockState(other);
        if (!other.equals(pos) && ChestBlock.getConnectedBlockPos(other, otherState).equals(pos)) {
            getChunk(other.getX() >> 4, other.getZ() >> 4).setBlockState(other, otherState.getBlock().defaultBlockState());
        }
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        setBlock(pos, Blocks.AIR.defaultBlockState());
        return true;
    }

    /** Host: sets the block with that id ("chest", "minecraft:barrel", "air", ...); false for an unknown id. */
    public boolean place(BlockPos pos, String id) {
        Identifier key = Identifier.tryParse(id);
        Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
        if (block == null) return false;
        setBlock(pos, block.defaultBlockState());
        return true;
    }

    /** Host: joins the chests at a and b (placed before, same block) into one double chest, a being the first half. */
    public void pairChests(BlockPos a, BlockPos b) {
        Block block = getBlockState(a).getBlock();
        setBlock(a, new ChestBlock.Half(block, BlockType.FIRST, b.getX() - a.getX(), b.getZ() - a.getZ()));
        setBlock(b, new ChestBlock.Half(block, BlockType.SECOND, a.getX() - b.getX(), a.getZ() - b.getZ()));
    }
}
