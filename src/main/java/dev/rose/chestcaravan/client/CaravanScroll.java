package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.net.CaravanActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Step through the paste modes without opening the GUI: sneak + scroll while holding the armed
 * GUI-select item. Client-side only: the cycle itself is performed by the server.
 */
public final class CaravanScroll {

    private CaravanScroll() {}

    /**
     * Handle a world-scroll. Returns {@code true} if the scroll was consumed as a caravan cycle (the
     * caller should cancel vanilla's handling). Only when: crouching, holding the armed GUI-select
     * item in the main hand, in play with no screen open, and the server accepts the payload.
     */
    public static boolean handleScroll(Minecraft mc, double scrollDelta) {
        // A zero delta carries no direction and is left to vanilla.
        if (scrollDelta == 0) return false;
        // Any open screen keeps its own wheel handling.
        if (mc.gui.screen() != null) return false;
        LocalPlayer player = mc.player;
        if (player == null) return false;
        if (!player.isShiftKeyDown()) return false;
        if (!CaravanClientState.isArmedSelectItem(player.getItemInHand(InteractionHand.MAIN_HAND))) return false;
        // If the server has no handler for this payload, the scroll is not consumed and vanilla
        // behaves normally.
        if (!ClientPlayNetworking.canSend(CaravanActionPayload.TYPE)) return false;

        // Only the sign is kept, so each scroll event steps the paste mode by exactly one.
        int dir = scrollDelta > 0 ? 1 : -1;
        ClientPlayNetworking.send(new CaravanActionPayload("cycle", "", "", dir));
        return true;
    }
}
