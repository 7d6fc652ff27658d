/*
 * Registers the mod's packet types with Fabric and wires how the server answers them. Cut and
 * paste packets go straight to ChestMover. Generic action packets are routed by their action
 * string in dispatch to CaravanActions, ClaimActions or CaravanAdmin. Each action packet is
 * followed by a state push, plus a contents push unless the action was "cycle". Joining pushes the
 * initial state, and disconnecting clears the player's admin session.
 */
package dev.rose.chestcaravan.net;

import dev.rose.chestcaravan.claim.CaravanAdmin;
import dev.rose.chestcaravan.claim.Claim;
import dev.rose.chestcaravan.claim.ClaimActions;
import dev.rose.chestcaravan.move.ChestMover;
import dev.rose.chestcaravan.move.PasteMode;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class CaravanNetworking {
    private CaravanNetworking() {}

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(CutPayload.TYPE, CutPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PastePayload.TYPE, PastePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CaravanActionPayload.TYPE, CaravanActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StateSyncPayload.TYPE, StateSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChestContentsPayload.TYPE, ChestContentsPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AdminDataPayload.TYPE, AdminDataPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(WireframePayload.TYPE, WireframePayload.STREAM_CODEC);

        // The sending player and decoded position go straight to ChestMover; no state sync follows
        // here.
        ServerPlayNetworking.registerGlobalReceiver(CutPayload.TYPE,
                (payload, context) -> ChestMover.cut(context.player(), payload.pos()));
        ServerPlayNetworking.registerGlobalReceiver(PastePayload.TYPE,
                (payload, context) -> ChestMover.paste(context.player(), payload.pos()));
        ServerPlayNetworking.registerGlobalReceiver(CaravanActionPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            dispatch(player, payload);
            // State is pushed even when the action failed or was not recognised, so the client
            // view refreshes after every action packet.
            CaravanActions.sendState(player);
            // resend the chest contents too, unless this was a cycle (no content change)
            if (!"cycle".equals(payload.action())) CaravanActions.sendContents(player);
        });
        // A joining player gets their state once; sendState skips clients that cannot receive it.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                CaravanActions.sendState(handler.player));
        // leaving drops the player's admin session
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                CaravanAdmin.clearSession(handler.player.getUUID()));
    }

    /**
     * Reads the first two whitespace-separated integers and ignores extra tokens. Example: " 10
     * -5 7" gives [10, -5]. Returns null for null, for fewer than two tokens, or for a token that
     * is not an integer.
     */
    private static int[] parseXZ(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("\\s+");
        if (p.length < 2) return null;
        try { return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) }; }
        catch (NumberFormatException e) { return null; }
    }

    private static void dispatch(ServerPlayer player, CaravanActionPayload p) {
        // Actions match on the exact string. An unknown action that does not start with "admin."
        // does nothing here, though the caller still pushes state.
        switch (p.action()) {
            case "sync" -> {} // just the state push that follows every action
            case "mode" -> CaravanActions.setMode(player, PasteMode.byName(p.a()));
            // index carries the cycle direction here, a 1-based queue position for the queue
            // actions, a flag (non-zero means true) for "filter.fromall" and "claim.public", and
            // the radius for "claim.radius".
            case "cycle" -> CaravanActions.cycleMode(player, p.index());
            case "queue.front" -> CaravanActions.queueToFront(player, p.index());
            case "queue.remove" -> CaravanActions.queueRemove(player, p.index());
            case "queue.clear" -> CaravanActions.queueClear(player);
            case "filter.use" -> CaravanActions.filterUse(player, p.a());
            case "filter.create" -> CaravanActions.filterCreate(player, p.a());
            case "filter.delete" -> CaravanActions.filterDelete(player, p.a());
            case "filter.addrule" -> CaravanActions.filterAddRule(player, p.a(), p.b());
            case "filter.delrule" -> CaravanActions.filterDelRule(player, p.a(), p.b());
            case "filter.reset" -> CaravanActions.filterReset(player);
            case "filter.fromall" -> CaravanActions.setFilterFromAll(player, p.index() != 0);
            // ---- claims ----
            case "claim.create" -> ClaimActions.create(player, p.a(), p.index());
            case "claim.delete" -> ClaimActions.delete(player, p.a());
            case "claim.public" -> ClaimActions.setPublic(player, p.a(), p.index() != 0);
            // b is passed before a for trust and untrust, the reverse of the argument order used
            // by the other claim actions.
            case "claim.trust" -> ClaimActions.trust(player, p.b(), p.a());
            case "claim.untrust" -> ClaimActions.untrust(player, p.b(), p.a());
            case "claim.radius" -> ClaimActions.setRadius(player, p.a(), p.index());
            case "claim.center" -> {
                int[] xz = parseXZ(p.b());
                // Unparseable center text drops the request without any message to the player.
                if (xz != null) ClaimActions.setCenter(player, p.a(), xz[0], xz[1]);
            }
            case "claim.shape" -> ClaimActions.setShape(player, p.a(), Claim.Shape.byName(p.b()));
            default -> {
                // Every "admin." action receives the whole payload through CaravanAdmin.handle.
                if (p.action().startsWith("admin.")) CaravanAdmin.handle(player, p);
            }
        }
    }
}
