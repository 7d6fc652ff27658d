/*
 * Client entry point that wires keybinds, saved GUI settings, the claim wireframe renderer and a
 * start-of-tick handler, then routes each incoming server payload into CaravanClientState or
 * ClaimWireframe. Each tick turns queued key presses into cut, paste or GUI-sync packets, aimed at
 * the movable chest under the crosshair. Disconnecting clears all per-server client caches so the
 * next server starts fresh.
 */
package dev.rose.chestcaravan.client;

import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.move.MovableChests;
import dev.rose.chestcaravan.net.AdminDataPayload;
import dev.rose.chestcaravan.net.CaravanActionPayload;
import dev.rose.chestcaravan.net.ChestContentsPayload;
import dev.rose.chestcaravan.net.CutPayload;
import dev.rose.chestcaravan.net.PastePayload;
import dev.rose.chestcaravan.net.StateSyncPayload;
import dev.rose.chestcaravan.net.WireframePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ChestCaravanClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        CaravanKeybinds.register();
        ClientSettings.load();
        ClaimWireframe.register();
        ClientTickEvents.START_CLIENT_TICK.register(ChestCaravanClient::onClientTick);

        ClientPlayNetworking.registerGlobalReceiver(StateSyncPayload.TYPE,
                (payload, ctx) -> CaravanClientState.update(payload));
        ClientPlayNetworking.registerGlobalReceiver(ChestContentsPayload.TYPE,
                (payload, ctx) -> CaravanClientState.updateContents(payload));
        ClientPlayNetworking.registerGlobalReceiver(AdminDataPayload.TYPE,
                (payload, ctx) -> CaravanClientState.updateAdmin(payload));
        // The server names a claim whose wireframe is toggled on or off.
        ClientPlayNetworking.registerGlobalReceiver(WireframePayload.TYPE,
                (payload, ctx) -> ClaimWireframe.toggle(payload.claim()));

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            CaravanClientState.reset();
            PlayerHeads.clear();
            ClaimWireframe.clear();
            FilterMatchPreview.clear();
        });
    }

    private static void onClientTick(Minecraft mc) {
        // The helpers below read mc.level and mc.player, so this guard keeps both non-null for the
        // rest of the tick.
        if (mc.player == null || mc.level == null) return;
        boolean needsItem = CaravanConfig.get().keybindsRequireSelectItem;

        // Draining consumeClick handles every press queued since the last tick; a press that fails
        // the target, item or channel check is still consumed and dropped.
        while (CaravanKeybinds.cut.consumeClick()) {
            BlockPos pos = targetMovableChest(mc);
            if (pos != null && (!needsItem || holdingSelectItem(mc))
                    && ClientPlayNetworking.canSend(CutPayload.TYPE)) {
                ClientPlayNetworking.send(new CutPayload(pos));
            }
        }
        while (CaravanKeybinds.paste.consumeClick()) {
            BlockPos pos = targetMovableChest(mc);
            if (pos != null && (!needsItem || holdingSelectItem(mc))
                    && ClientPlayNetworking.canSend(PastePayload.TYPE)) {
                ClientPlayNetworking.send(new PastePayload(pos));
            }
        }
        // The pick key clipboard-pastes instead of picking, but only while pointing at a chest and
        // holding the select item. Otherwise it stays a vanilla pick-block so the key isn't stolen.
        BlockPos pickTarget = targetMovableChest(mc);
        // The pick key's clicks are only consumed when all three conditions hold, so otherwise
        // they stay queued for vanilla pick-block; all queued clicks paste to the one target found
        // above.
        if (pickTarget != null && holdingSelectItem(mc)
                && ClientPlayNetworking.canSend(PastePayload.TYPE)) {
            while (mc.options.keyPickItem.consumeClick()) {
                ClientPlayNetworking.send(new PastePayload(pickTarget));
            }
        }
        while (CaravanKeybinds.gui.consumeClick()) {
            if (ClientPlayNetworking.canSend(CaravanActionPayload.TYPE)) {
                // The sync request goes out before the screen opens so the server can refresh the
                // state it shows; without a sendable channel the screen does not open at all.
                ClientPlayNetworking.send(new CaravanActionPayload("sync", "", "", 0));
                mc.setScreenAndShow(new CaravanScreen());
            }
        }
    }

    private static BlockPos targetMovableChest(Minecraft mc) {
        // Checking the hit type also rejects a BlockHitResult that is a MISS, so a crosshair on
        // air yields null.
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = mc.level.getBlockState(pos);
            return state.is(MovableChests.TAG) ? pos : null;
        }
        return null;
    }

    private static boolean holdingSelectItem(Minecraft mc) {
        // Only the main hand counts; a select item held in the off hand does not arm the keys.
        return CaravanClientState.isArmedSelectItem(mc.player.getItemInHand(InteractionHand.MAIN_HAND));
    }
}
