// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath, runs its entrypoints and names its mixin configs.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final List<String> mixinConfigs = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Null until launch runs, whereas Fabric's loader instance always exists.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    /** Sets the game dir, then for every fabric.mod.json calls each main entrypoint, then each client one. */
    public static void launch(Path gameDir) {
        instance = new FabricLoader(gameDir);
        try {
            Files.createDirectories(instance.getConfigDir());
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.add(mod);
                    // Every mod's JSON must have a mixins array of plain strings here, whereas
                    // Fabric allows it to be absent or to hold objects.
                    mod.getAsJsonArray("mixins").forEach(m -> instance.mixinConfigs.add(m.getAsString()));
                }
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "main")) ((ModInitializer) create(name)).onInitialize();
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "client")) ((ClientModInitializer) create(name)).onInitializeClient();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String side) {
        List<String> names = new ArrayList<>();
        // Both side arrays must exist and hold plain class names here, whereas Fabric accepts
        // missing sides, objects and Class::member references.
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(side)) names.add(e.getAsString());
        return names;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
