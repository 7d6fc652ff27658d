package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.rose.chestcaravan.HostTest;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Job 22: joining pushes the player's state to the client; leaving clears it. */
class ConnectionTest extends HostTest {
    @Test
    void joinPushesStateAndLeaveClearsIt() {
        run("join Alex op", "join Bea"); // only Alex is the local client
        assertEquals(List.of(13, true, "stones"), List.of(CaravanClientState.filters.size(),
                CaravanClientState.isAdmin, CaravanClientState.filters.get(0).name()));
        run("as Alex", "key gui", "leave Alex");
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(List.of(0, false), List.of(CaravanClientState.filters.size(), CaravanClientState.isAdmin));
    }
}
