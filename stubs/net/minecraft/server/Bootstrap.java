// Stand-in for Minecraft: server start-up of registries, tags, default item components and the enchantment registry.
package net.minecraft.server;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.event.registry.DynamicRegistrySetupCallback;
import net.fabricmc.fabric.api.event.registry.DynamicRegistryView;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * One static call stands in for registry freezing and data-pack loading. Tags come straight from
 * classpath files, and DefaultItemComponentEvents.MODIFY fires once. The enchantment registry
 * starts empty and holds only what the setup listeners add, unlike Minecraft, which loads
 * enchantments from data packs.
 */
public final class Bootstrap {
    private static boolean done;

    /** Once per process: block and item tags from the classpath, then DefaultItemComponentEvents.MODIFY. */
    public static void bootStrap() {
        if (done) return;
        done = true;
        BuiltInRegistries.BLOCK.bindTags(readTags(Registries.BLOCK, BuiltInRegistries.BLOCK, "block"));
        BuiltInRegistries.ITEM.bindTags(readTags(Registries.ITEM, BuiltInRegistries.ITEM, "item"));
        DefaultItemComponentEvents.MODIFY.invoker().modify((predicate, consumer) -> {
            for (Item item : BuiltInRegistries.ITEM) {
                if (!predicate.test(item)) continue;
                DataComponentMap.Builder builder = DataComponentMap.builder().addAll(item.components());
                consumer.accept(builder, item);
                item.setComponents(builder.build());
            }
        });
    }

    /** A fresh enchantment registry, filled by the DynamicRegistrySetupCallback listeners. */
    public static Registry<Enchantment> setupDynamicRegistries() {
        Registry<Enchantment> enchantments = new Registry<>();
        DynamicRegistrySetupCallback.EVENT.invoker().onRegistrySetup(new DynamicRegistryView(Registries.ENCHANTMENT, enchantments));
        return enchantments;
    }

    /** Every data/NS/tags/KIND/PATH.json on the classpath, values being ids and "#tag" references. */
    private static <T> Map<TagKey<T>, Set<T>> readTags(ResourceKey<Registry<T>> key, Registry<T> registry, String kind) {
        Map<Identifier, List<String>> raw = new HashMap<>();
        String infix = "/tags/" + kind + "/";
        try {
            for (URL url : Collections.list(Bootstrap.class.getClassLoader().getResources("data"))) {
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String rel = data.relativize(file).toString();
                        int at = rel.indexOf(infix);
                        if (at < 0 || rel.lastIndexOf('/', at - 1) >= 0 || !rel.endsWith(".json")) continue;
                        Identifier id = Identifier.fromNamespaceAndPath(rel.substring(0, at), rel.substring(at + infix.length(), rel.length() - 5));
                        List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")
                                .forEach(v -> values.add(v.getAsString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read tags", e);
        }
        Map<TagKey<T>, Set<T>> tags = new HashMap<>();
        raw.keySet().forEach(id -> tags.put(TagKey.create(key, id), members(id, raw, registry)));
        return tags;
    }

    private static <T> Set<T> members(Identifier tag, Map<Identifier, List<String>> raw, Registry<T> registry) {
        Set<T> out = new HashSet<>();
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) out.addAll(members(Identifier.parse(value.substring(1)), raw, registry));
            else registry.getOptional(Identifier.parse(value)).ifPresent(out::add);
        }
        return out;
    }
}
