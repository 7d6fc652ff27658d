package dev.rose.chestcaravan.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.rose.chestcaravan.HostTest;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Every payload comes out of the stand-in connection (its StreamCodec, both ways) as it went in. */
class PayloadCodecTest extends HostTest {
    private static void roundTrip(PayloadTypeRegistry wire, CustomPacketPayload payload) {
        assertEquals(payload.toString(), wire.transmit(payload).toString());
    }

    @Test
    void everyPayloadRoundTrips() {
        PayloadTypeRegistry up = PayloadTypeRegistry.serverboundPlay(), down = PayloadTypeRegistry.clientboundPlay();
        roundTrip(up, new CutPayload(new BlockPos(-30000000, -64, 7)));
        roundTrip(up, new PastePayload(new BlockPos(1, 320, -1)));
        roundTrip(up, new CaravanActionPayload("claim.center", "hôme", "-3 7", -1));
        roundTrip(down, new StateSyncPayload("FILTER", 3, 16, List.of("a", ""), List.of("woods\u0001#minecraft:logs"),
                "woods", "minecraft:sea_pickle", false, true, List.of("c\u0001d"), true, false));
        roundTrip(down, new ChestContentsPayload(List.of(
                new ChestContentsPayload.Entry(1, "Chest 2 64 2", 27, 2, 1, 64,
                        List.of(ItemStack.EMPTY, new ItemStack(Items.SEA_PICKLE, 64)), ""),
                new ChestContentsPayload.Entry(2, "Barrel", 0, 0, 0, 0, List.of(), "bee"))));
        roundTrip(down, new AdminDataPayload("history", "History (3)", List.of(
                AdminDataPayload.Row.text("none"),
                AdminDataPayload.Row.plain("'bee' overworld", "player", "Bea", true, "minecraft:overworld", -5, -60, 9),
                AdminDataPayload.Row.history("line", true, "minecraft:the_nether", 1, 2, 3, "Alex", "PASTE NORMAL", 13, 2,
                        "2026-01-01 00:00", "← cut from", List.of(new AdminDataPayload.ItemInfo("minecraft:stone", 10)),
                        true, "minecraft:overworld", -4, 5, -6, new AdminDataPayload.SlotLayout(27,
                                List.of(new AdminDataPayload.SlotInfo(26, "minecraft:stone", 10)))))));
        roundTrip(down, new WireframePayload("home"));
    }
}
