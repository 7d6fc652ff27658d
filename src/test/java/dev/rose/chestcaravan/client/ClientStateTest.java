/*
 * Checks CaravanClientState against what the server pushes after claim and filter commands, and
 * against config changes to the select item and the Portage requirement. Alex is the local client,
 * so Bea's claim arrives with owned false, and his own claim lists Bea as trusted.
 */
package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.client.CaravanClientState.ClaimView;
import dev.rose.chestcaravan.client.CaravanClientState.TrustedEntry;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CaravanClientState read from the state the server pushes (claims, filters, select item). */
class ClientStateTest extends HostTest {
    /**
     * The player must be online, because the UUID comes from the server's player list.
     */
    private static UUID id(String name) {
        return host.server().getPlayerList().getPlayerByName(name).getUUID();
    }

    /**
     * Throws NoSuchElementException when no synced claim has that name.
     */
    private static ClaimView claim(String name) {
        return CaravanClientState.claims.stream().filter(c -> c.name().equals(name)).findFirst().orElseThrow();
    }

    @BeforeAll
    static void joinClientPlayer() {
        run("join Alex"); // the local client's player
    }

    @Test
    void claimsAndFiltersParsed() {
        run("join Bea", "as Bea", "tp 300 64 300", "/chestcaravan claim create bee 5",
                "/chestcaravan claim trust Alex", "as Alex", "tp 0 64 -40", "/chestcaravan claim create home 8",
                "/chestcaravan claim shape home circle", "/chestcaravan claim public home on",
                "/chestcaravan claim trust Bea home", "/chestcaravan filter create bare");
        // The centre 0,64,-40 comes from the teleport and radius 8 from create. All three flags
        // are true for this circular, public claim that Alex owns.
        assertEquals(new ClaimView("home", "minecraft:overworld", 0, 64, -40, 8, true, true, true,
                "Alex", id("Alex"), List.of(new TrustedEntry(id("Bea"), "Bea"))), claim("home"));
        ClaimView bee = claim("bee");
        assertEquals(List.of(false, false, "Bea", id("Bea"), 300, List.of(new TrustedEntry(id("Alex"), "Alex"))),
                List.of(bee.owned(), bee.circle(), bee.ownerName(), bee.owner(), bee.cx(), bee.trusted()));
        // Index 13 is the filter created here, after the thirteen the player starts with. A new
        // filter has no rules.
        assertEquals(List.of(), CaravanClientState.filters.get(13).rules());
        assertEquals("bare", CaravanClientState.filters.get(13).name());
        assertEquals(List.of("~cobble"), CaravanClientState.filters.get(1).rules());
    }

    @Test
    void selectItemAndEnchantGateFollowTheServer() {
        run("join Cy", "hold stick");
        ItemStack stick = host.current().getMainHandItem();
        config("selectItem", "minecraft:stick");
        // The stick is now the select item but has no Portage while requireEnchant is on.
        assertFalse(CaravanClientState.isArmedSelectItem(stick)); // Portage required
        config("requireEnchant", false);
        assertTrue(CaravanClientState.isArmedSelectItem(stick));
        // The sea pickle stops counting once another item is configured.
        assertFalse(CaravanClientState.isArmedSelectItem(new ItemStack(Items.SEA_PICKLE)));
        config("selectItem", "minecraft:no_such_item");
        // An id that names no item falls back to the sea pickle.
        assertEquals(Items.SEA_PICKLE, CaravanClientState.effectiveSelectItem());
    }
}
