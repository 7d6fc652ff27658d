// Stand-in for Minecraft: the client's own player, reading position, sneaking, inventory and hands from its server mirror.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    private final ServerPlayer mirror;

    public LocalPlayer(ServerPlayer mirror) {
        super(mirror.getGameProfile());
        this.mirror = mirror;
    }

    @Override
    public ClientLevel level() { return Minecraft.getInstance().level; }

    /**
     * The position is read live from the server player rather than kept by this player, unlike
     * Minecraft.
     */
    @Override
    public double getX() { return mirror.getX(); }

    @Override
    public double getY() { return mirror.getY(); }

    @Override
    public double getZ() { return mirror.getZ(); }

    @Override
    public boolean isShiftKeyDown() { return mirror.isShiftKeyDown(); }

    @Override
    public Inventory getInventory() { return mirror.getInventory(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return mirror.getItemInHand(hand); }
}
