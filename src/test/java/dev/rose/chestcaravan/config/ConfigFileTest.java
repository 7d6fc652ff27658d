/*
 * Checks that the config file holds exactly the config class's saved fields, that reloaded values
 * take effect, and that a file which fails to parse is left unchanged by both the server reload
 * and the client load.
 */
package dev.rose.chestcaravan.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.rose.chestcaravan.HostTest;
import dev.rose.chestcaravan.client.ClientSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Job 15: the config file is written with every field on start and read again on reload. */
class ConfigFileTest extends HostTest {
    @Test
    void writtenOnStartAndReadOnReload() throws Exception {
        String written = Files.readString(gameDir.resolve("config/chestcaravan.json"));
        // Fields that are neither static nor transient must match the JSON keys exactly. A field
        // missing from the file, or an extra key, fails the test.
        assertEquals(Arrays.stream(CaravanConfig.class.getDeclaredFields())
                        .filter(f -> (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                        .map(Field::getName).collect(Collectors.toSet()),
                JsonParser.parseString(written).getAsJsonObject().keySet());

        // useDevNames swaps the message prefix. An unknown selectItem falls back to the sea
        // pickle, which can cut without Portage once requireEnchant is off.
        config("useDevNames", true);
        config("requireEnchant", false);
        config("selectItem", "minecraft:no_such_item");
        run("join Alex", "place 2 64 2 chest", "hold sea_pickle", "use 2 64 2");
        assertTrue(last("Alex").startsWith("[ooga da booga da mover] Cut the chest at 2, 64, 2"), last("Alex"));
    }

    @Test
    void aFileThatFailsToParseIsNotOverwritten() throws Exception {
        Path config = gameDir.resolve("config/chestcaravan.json");
        Path client = gameDir.resolve("config/chestcaravan-client.json");
        String broken = "{\"maxChests\": 4,\n oops }", good = Files.readString(config);
        Files.writeString(config, broken);
        Files.writeString(client, broken);
        run("console /chestcaravan reload");
        ClientSettings.load();
        assertEquals(broken, Files.readString(config));
        assertEquals(broken, Files.readString(client));
        // The good config is written back so that later tests start from a valid file.
        Files.writeString(config, good);
    }
}
