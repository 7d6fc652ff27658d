// Stand-in for Minecraft: an item kind; its id and name come from the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private DataComponentMap components = DataComponentMap.EMPTY;

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public DataComponentMap components() { return components; }

    /** Replaces this item's default components (DefaultItemComponentEvents.MODIFY). */
    public void setComponents(DataComponentMap components) { this.components = components; }
}
