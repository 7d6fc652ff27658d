// Stand-in for Minecraft: the integrated server; starts, stops and holds levels, players, saved data and commands.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * There is no tick loop or network. start makes exactly the overworld, nether and end. stop
 * removes every player, saves dirty data and fires SERVER_STOPPED with no SERVER_STOPPING event
 * before it, unlike Fabric on Minecraft. join spawns each player at 0.5 64 0.5 in the overworld.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Services services = new Services(new UserNameToIdResolver());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private DimensionDataStorage dataStorage;
    private Commands commands;
    private Registry<Enchantment> enchantments;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Registries, tags and item components, the enchantment registry, commands, the three levels, then SERVER_STARTED. */
    public void start() {
        try {
            Files.createDirectories(getWorldPath(LevelResource.DATA));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bootstrap.bootStrap();
        enchantments = Bootstrap.setupDynamicRegistries();
        commands = new Commands();
        dataStorage = new DimensionDataStorage(getWorldPath(LevelResource.DATA));
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Everyone leaves, dirty saved data is written, then SERVER_STOPPED. */
    public void stop() {
        for (ServerPlayer player : java.util.List.copyOf(playerList.getPlayers())) {
            leave(player);
        }
        dataStorage.saveAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        levels.clear();
    }

    /** A player joins in the overworld at 0 64 0; the first one online is the local client's player. */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        ServerPlayer player = new ServerPlayer(overworld(), profile, op);
        player.setPos(0.5, 64, 0.5);
        services.nameToIdCache().add(new NameAndId(profile.id(), name));
        player.connection = new ServerGamePacketListenerImpl(player);
        // Only a player who joins when no one is online and no client is connected becomes the
        // local client's player.
        boolean local = playerList.getPlayers().isEmpty() && !ClientPacketListener.isConnected();
        playerList.getPlayers().add(player);
        if (local) ClientPacketListener.connect(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
        return player;
    }

    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        playerList.getPlayers().remove(player);
        if (ClientPacketListener.isConnectedAs(player)) ClientPacketListener.disconnect();
    }

    public PlayerList getPlayerList() { return playerList; }
    public Services services() { return services; }
    public Commands getCommands() { return commands; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public Registry<Enchantment> enchantments() { return enchantments; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** The console: every permission, messages printed as [Server]. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }
}
