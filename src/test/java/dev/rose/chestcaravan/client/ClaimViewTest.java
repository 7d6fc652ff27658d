package dev.rose.chestcaravan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;

import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.Gizmos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 8: `claim view` toggles the claim's wireframe, drawn in each world frame. */
class ClaimViewTest extends HostTest {
    @BeforeAll
    static void players() {
        run("join Alex", "join Bea", "as Alex");
    }

    private static int frame() {
        return Minecraft.getInstance().frame();
    }

    @Test
    void claimViewTogglesTheWireframe() {
        run("tp 5 64 5", "/chestcaravan claim create home 10", "place 7 64 7 chest", "place 30 64 30 chest",
                "/chestcaravan claim view home");
        assertEquals(28 + 4 + 1, frame()); // 7 square rings, 4 corner posts, the chest inside
        assertTrue(Gizmos.DRAWN.contains("cuboid BlockPos{x=7, y=64, z=7} GizmoStyle[color=-25037, width=2.0]"));
        run("/chestcaravan claim view home");
        assertEquals(0, frame());
    }

    @Test
    void wireframeFollowsShapeOwnerDimensionAndTrust() {
        run("as Bea", "tp 300 64 300", "/chestcaravan claim create bee 3", "/chestcaravan claim shape bee circle",
                "/chestcaravan claim trust Alex", "place 301 64 301 barrel", "place 303 64 303 barrel",
                "as Alex", "tp 300 64 300", "/chestcaravan claim view nothing");
        assertEquals(0, frame());
        run("/chestcaravan claim view bee");
        assertEquals(7 * 48 + 1, frame()); // (303,303) is in the bounding square, not in the circle
        assertTrue(Gizmos.DRAWN.get(0).endsWith("#ffffd24a"), Gizmos.DRAWN.get(0)); // someone else's claim
        run("tp 300 64 300 the_nether");
        assertEquals(0, frame());
        run("as Bea", "/chestcaravan claim untrust Alex", "as Alex", "tp 300 64 300 overworld",
                "/chestcaravan claim list"); // a command resyncs Alex's claims
        assertEquals(0, frame());
        run("as Bea", "/chestcaravan claim trust Alex", "as Alex", "/chestcaravan claim list");
        assertEquals(0, frame()); // dropped while the claim was gone, not shown again
    }
}
