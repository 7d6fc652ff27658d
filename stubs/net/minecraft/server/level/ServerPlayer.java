// Stand-in for Minecraft: a player on the server; chat and action-bar lines are printed and kept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/**
 * Messages are printed and kept in messages rather than sent to a client, and teleportTo ignores
 * relatives, rotation and resetCamera.
 */
public class ServerPlayer extends Player {
    /** Every line this player was told, action-bar lines prefixed with "[actionbar] ". */
    public final List<String> messages = new ArrayList<>();
    public ServerGamePacketListenerImpl connection;
    private ServerLevel level;
    private final boolean op;

    public ServerPlayer(ServerLevel level, GameProfile profile, boolean op) {
        super(profile);
        this.level = level;
        this.op = op;
    }

    @Override
    public ServerLevel level() { return level; }

    public PermissionSet permissions() {
        return new PermissionSet(op ? 4 : 0);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        String line = (overlay ? "[actionbar] " : "") + message.getString();
        messages.add(line);
        System.out.println("[" + getScoreboardName() + (overlay ? " actionbar] " : "] ") + message.getString());
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        setPos(x, y, z);
        return true;
    }
}
