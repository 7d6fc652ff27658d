package dev.rose.chestcaravan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.rose.chestcaravan.move.MovableChests;

import example.CaravanExample;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests: the example host, started once per test class (each class runs in its own
 * JVM, since the mod registers its listeners once per process) on a fresh game dir.
 */
public abstract class HostTest {
    @TempDir
    protected static Path gameDir;
    protected static CaravanExample host;

    @BeforeAll
    static void startHost() {
        host = new CaravanExample(gameDir);
    }

    @AfterAll
    static void stopHost() {
        host.server().stop();
    }

    /** Runs example lines in order. */
    protected static void run(String... lines) {
        for (String line : lines) host.handle(line);
    }

    /** Sets one field of config/chestcaravan.json, then reloads the config from the console. */
    protected static void config(String field, Object value) {
        writeConfig(field, value);
        run("console /chestcaravan reload");
    }

    /** Sets one field of config/chestcaravan.json without reloading. */
    protected static void writeConfig(String field, Object value) {
        Path file = gameDir.resolve("config/chestcaravan.json");
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            json.add(field, new Gson().toJsonTree(value));
            Files.writeString(file, json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The slots of the overworld container at x, y, z (both halves of a double chest), as the mod resolves them. */
    protected static Container container(int x, int y, int z) {
        ServerLevel level = host.server().overworld();
        BlockPos pos = new BlockPos(x, y, z);
        return MovableChests.resolveContainer(level, pos, level.getBlockState(pos));
    }

    /** Everything the online player was told so far. */
    protected static List<String> told(String name) {
        return host.server().getPlayerList().getPlayerByName(name).messages;
    }

    /** The last line the online player was told. */
    protected static String last(String name) {
        List<String> messages = told(name);
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
