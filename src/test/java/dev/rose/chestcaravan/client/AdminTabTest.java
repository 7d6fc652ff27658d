/*
 * Drives an op's Admin tab through scripted play and fixed screen clicks, checking the client's
 * admin view state and the server's effects. Bea queues a barrel while Alex, an op, pastes a chest
 * and creates a claim, so the players, claims and history views each have rows. Each click is a
 * screen coordinate, so moving a control breaks its step.
 */
package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.claim.CaravanAdmin;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Job 21: an op's Admin tab: players, claims and history views, filters, items view, TP and bypass. */
class AdminTabTest extends HostTest {
    /**
     * Reads a private field of the screen that is open now, which must be a CaravanScreen.
     * Primitive fields come back boxed, so the result compares equal to an int literal.
     */
    private static Object screen(String field) throws ReflectiveOperationException {
        Field f = CaravanScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(Minecraft.getInstance().gui.screen());
    }

    /**
     * Packs the view name, title and row count so that one assertEquals checks all three.
     */
    private static List<Object> view() {
        return List.of(CaravanClientState.adminView, CaravanClientState.adminTitle, CaravanClientState.adminRows.size());
    }

    private static List<Double> pos() {
        return List.of(host.current().getX(), host.current().getY(), host.current().getZ());
    }

    @Test
    void adminTabViewsFiltersTeleportsAndBypasses() throws ReflectiveOperationException {
        run("join Alex op", "join Bea", "tp 100 64 100", "hold sea_pickle", "enchant chestcaravan:portage 1",
                "place 101 64 101 barrel", "put 101 64 101 2 dirt 7", "use 101 64 101", "as Alex", "tp 0 64 0",
                "hold sea_pickle", "enchant chestcaravan:portage 3", "place 2 64 2 chest", "put 2 64 2 0 stone 10",
                "put 2 64 2 5 oak_log 3", "use 2 64 2", "place 4 64 4 chest", "sneak on", "use 4 64 4", "sneak off",
                "/chestcaravan claim create base 3", "key gui", "click 178 39");
        assertEquals(List.of("players", "Players (2)", 2), view());
        // Finds Bea's row by its click argument instead of assuming where the rows sort her.
        int bea = CaravanClientState.adminRows.stream().map(CaravanClientState.AdminRow::clickArg).toList().indexOf("Bea");
        // Rows start at y 113 and sit 12 pixels apart, so with Bea at index 1 the click lands at y
        // 125.
        run("click 550 " + (113 + 12 * bea));
        assertEquals(List.of("player", "Player: Bea", 4), view());
        assertEquals(101, CaravanClientState.adminRows.get(2).x()); // her queued barrel, with TP
        run("click 602 91");
        assertEquals(List.of("claims", "All claims (1)", 1), view());

        run("click 683 91", "click 560 142"); // History, then the newest row (Alex's paste): expanded, items shown
        assertEquals(List.of("history", "History (3)", 3), view());
        assertEquals(0, screen("selectedAdminIndex"));
        // Alex's paste carried stone and oak_log, so the expanded row lists two items.
        assertEquals(2, CaravanClientState.adminRows.get(0).items().size());
        run("click 390 74"); // Totals -> Layout
        assertEquals(true, screen("entryLayoutView"));
        run("click 782 142");
        // The teleport lands at the block centre, which is block 4,64,4 plus 0.5 on x and z.
        assertEquals(List.of(4.5, 64.0, 4.5), pos()); // the paste's destination
        run("click 540 237");
        assertEquals(List.of(2.5, 64.0, 2.5), pos()); // its source

        run("click 572 113", "type e", "click 530 125", "click 784 112"); // player box, suggestion "Bea", Apply
        assertEquals(List.of("history", "History · Bea (1)", 1), view());
        run("click 682 113", "type 5", "click 730 112"); // radius 5, near me
        // The last teleport left the player at 2.5,64,2.5, so the radius is centred on block 2,2
        // and none of Bea's entries lies within 5 of it.
        assertEquals("History · Bea · r5 @ 2,2 (0)", CaravanClientState.adminTitle);

        run("click 765 91");
        // Both the server's bypass flag and the client's copy of it must be on.
        assertTrue(CaravanAdmin.bypassOn(host.current()) && CaravanClientState.adminBypassOn);
    }
}
