// Stand-in for Minecraft: the local client's end of its in-memory connection to the server.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private static ClientPacketListener current;
    private final ServerPlayer serverPlayer;
    private final MinecraftServer server;

    private ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.server = serverPlayer.level().getServer();
    }

    /** The local client's player joined: the client gets its player, level and connection. */
    public static void connect(ServerPlayer player) {
        current = new ClientPacketListener(player);
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(player);
        mc.level = new ClientLevel(player);
        mc.connection = current;
    }

    /** DISCONNECT fires, then the client drops its player, level, connection and screen. */
    public static void disconnect() {
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(current, mc);
        mc.player = null;
        mc.level = null;
        mc.connection = null;
        mc.setScreenAndShow(null);
        current = null;
    }

    public static boolean isConnected() { return current != null; }

    public static boolean isConnectedAs(ServerPlayer player) { return current != null && current.serverPlayer == player; }

    /** The server's player of the connected local client. */
    public static ServerPlayer serverPlayer() { return current.serverPlayer; }

    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p == null ? null : new PlayerInfo(p.getGameProfile());
    }

    /** Everyone online, in join order. */
    public List<PlayerInfo> getListedOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }
}
