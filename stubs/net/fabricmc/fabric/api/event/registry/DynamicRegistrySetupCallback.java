// Stand-in for Fabric API: fired when the dynamic registries are set up, before they are used.
package net.fabricmc.fabric.api.event.registry;

import net.fabricmc.fabric.api.event.Event;

public interface DynamicRegistrySetupCallback {
    Event<DynamicRegistrySetupCallback> EVENT = new Event<>(ls -> view -> ls.forEach(l -> l.onRegistrySetup(view)));

    void onRegistrySetup(DynamicRegistryView registryView);
}
