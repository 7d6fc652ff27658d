// Stand-in for Fabric API: lets mods change items' default components at start-up.
package net.fabricmc.fabric.api.item.v1;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;

public final class DefaultItemComponentEvents {
    public static final Event<ModifyCallback> MODIFY = new Event<>(ls -> context -> ls.forEach(l -> l.modify(context)));

    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    public interface ModifyContext {
        /** Runs the consumer with a builder of each matching item's components. */
        void modify(Predicate<Item> itemPredicate, BiConsumer<DataComponentMap.Builder, Item> builderConsumer);
    }
}
