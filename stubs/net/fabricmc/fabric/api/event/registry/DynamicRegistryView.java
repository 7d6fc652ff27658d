// Stand-in for Fabric API: the dynamic registries being set up (here the enchantment registry).
package net.fabricmc.fabric.api.event.registry;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class DynamicRegistryView {
    private final ResourceKey<?> key;
    private final Registry<?> registry;

    public DynamicRegistryView(ResourceKey<?> key, Registry<?> registry) {
        this.key = key;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> getOptional(ResourceKey<? extends Registry<T>> registryKey) {
        return key.equals(registryKey) ? Optional.of((Registry<T>) registry) : Optional.empty();
    }
}
