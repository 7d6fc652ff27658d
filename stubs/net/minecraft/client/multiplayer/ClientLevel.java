// Stand-in for Minecraft: the client's view of the world, showing the loaded chunks of its player's current server level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final ServerPlayer mirror;

    public ClientLevel(ServerPlayer mirror) {
        this.mirror = mirror;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return mirror.level().dimension();
    }

    /** A chunk the server has not loaded is empty here; the client never loads one. */
    @Override
    public LevelChunk getChunk(int x, int z) {
        return hasChunk(x, z) ? mirror.level().getChunk(x, z) : new LevelChunk();
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return mirror.level().hasChunk(x, z);
    }
}
