/*
 * Creates, edits, trusts, views and deletes claims only through clicks on the Claims tab, reading
 * each result back from the server's claim storage. The steps build on each other: everything
 * after the first select click acts on "home", which stays selected.
 */
package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.claim.Claim;
import dev.rose.chestcaravan.claim.ClaimStorage;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Job 20: every control of the Claims tab changes the claim on the server. */
class ClaimsTabTest extends HostTest {
    /**
     * Looks the claim up by the current player and name. It returns null once the claim is
     * deleted.
     */
    private static Claim claim(String name) {
        return ClaimStorage.get(host.server()).ownedByName(host.current().getUUID(), name);
    }

    @Test
    void claimsTabControlsChangeServerState() {
        run("join Alex", "join Bea", "as Alex", "tp 5 64 5", "/chestcaravan claim create home 3", "tp 200 64 200",
                "key gui", "click 123 39", "click 588 434", "type farm", "click 776 436"); // Claims tab, create here
        // Create here centres the claim on the player at 200,64,200 and gives it radius 16, though
        // no radius was typed.
        assertEquals(List.of(new BlockPos(200, 64, 200), 16), List.of(claim("farm").center(), claim("farm").radius()));

        run("click 600 97", "click 539 274", "click 645 274"); // select "home", Public, Shape
        assertEquals(List.of(true, Claim.Shape.CIRCLE), List.of(claim("home").isPublic(), claim("home").shape()));
        // Home was created with radius 3, and 3+1+1-1 gives 4.
        run("click 520 304", "click 520 304", "click 497 304"); // +1 +1 -1
        assertEquals(4, claim("home").radius());
        // Typing appends to the box, so "4" becomes "42".
        run("click 650 304", "type 2", "click 787 304"); // the radius box "4" + "2", Set
        assertEquals(42, claim("home").radius());
        // The X box holds "5" and gets "0" appended to make 50. X+1 then gives 51, and Z+1 moves 5
        // to 6.
        run("click 507 335", "type 0", "click 787 336", "click 530 355", "click 587 355"); // X box, Set, X+1, Z+1
        assertEquals(new BlockPos(51, 64, 6), claim("home").center());

        run("click 614 389", "type b", "click 510 405", "click 774 389"); // trust box, suggestion "Bea", Trust
        assertEquals(List.of("Bea"), claim("home").trusted().stream().map(Claim.TrustedPlayer::name).toList());
        run("click 793 374"); // untrust
        assertTrue(claim("home").trusted().isEmpty());

        run("click 772 97");
        assertTrue(ClaimWireframe.isActive("home"));
        run("click 772 97");
        assertFalse(ClaimWireframe.isActive("home"));
        run("click 750 274"); // Delete
        assertNull(claim("home"));
    }
}
