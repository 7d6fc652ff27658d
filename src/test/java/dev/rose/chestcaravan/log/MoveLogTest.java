/*
 * Runs scripted commands through HostTest and reads back the move log in world/chestcaravan-logs.
 * Cut, un-cut, paste and a cut refused in another player's claim must each leave a line, and a 1
 * KB limit must rotate the log into moves-* files with no line lost. lines() gathers every file in
 * the folder, so each assertion picks out its own lines with containsAll or a coordinate filter.
 */
package dev.rose.chestcaravan.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rose.chestcaravan.HostTest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: the move log, and its rotation. */
class MoveLogTest extends HostTest {
    @BeforeAll
    static void alexHoldsTheSelectItem() {
        // Off for the whole class, so neither script enchants the held item before cutting.
        config("requireEnchant", false);
        run("join Alex", "hold sea_pickle");
    }

    private static Path folder() {
        return gameDir.resolve("world/chestcaravan-logs");
    }

    /** Every line of every log file, without its timestamp. */
    private static List<String> lines() throws IOException {
        try (Stream<Path> files = Files.list(folder())) {
            // Each line is cut after its first space, which drops the timestamp; a line with no
            // space stays whole, since indexOf gives -1 and substring(0) is the whole line.
            return files.flatMap(f -> {
                try {
                    return Files.readAllLines(f).stream();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).map(l -> l.substring(l.indexOf(' ') + 1)).toList();
        }
    }

    @Test
    void cutUncutPasteAndDeniedAreLogged() throws IOException {
        // Suffix shared by the CUT and PASTE lines: 32 cobblestone in slot 0 plus 3 diamonds in
        // slot 5 give 2 stacks and 35 items.
        String items = " | 32x minecraft:cobblestone, 3x minecraft:diamond"
                + " || slots=27|0:minecraft:cobblestone:32;5:minecraft:diamond:3";
        run("join Bob", "tp 50 64 50", "/chestcaravan claim create base 5",
                "as Alex", "place 2 64 2 chest", "place 3 64 2 chest",
                "put 2 64 2 0 cobblestone 32", "put 2 64 2 5 diamond 3",
                "use 2 64 2", "use 2 64 2", "use 2 64 2", "sneak on", "use 3 64 2", "sneak off",
                "tp 50 64 50", "place 50 64 51 chest", "use 50 64 51", "tp 0 64 0");
        assertTrue(lines().containsAll(List.of(
                "Alex CUT minecraft:overworld (2,64,2) 2 stacks (35 items)" + items,
                "Alex UNCUT minecraft:overworld (2,64,2)",
                "Alex PASTE NORMAL 2 stacks (35 items) minecraft:overworld (2,64,2)"
                        + " -> minecraft:overworld (3,64,2)" + items,
                "Alex DENIED CUT minecraft:overworld (50,64,51) claim=base owner=Bob")), String.join("\n", lines()));
    }

    @Test
    void rotatesPastTheSizeLimitWithoutLosingLines() throws IOException {
        config("logMaxSizeKb", 1);
        run("place 4 64 4 chest");
        // Thirty uses alternate cut and un-cut, each logging a line that names (4,64,4).
        for (int i = 0; i < 30; i++) run("use 4 64 4");
        assertEquals(30, lines().stream().filter(l -> l.contains("(4,64,4)")).count());
        try (Stream<Path> files = Files.list(folder())) {
            assertTrue(files.filter(f -> f.getFileName().toString().startsWith("moves-")).count() >= 1);
        }
        assertTrue(Files.size(folder().resolve("moves.log")) < 1024 + 200);
    }
}
