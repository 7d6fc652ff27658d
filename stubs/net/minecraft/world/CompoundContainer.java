// Stand-in for Minecraft: two containers seen as one (a double chest), the first one's slots first.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public record CompoundContainer(Container first, Container second) implements Container {
    @Override
    public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) {
        int n = first.getContainerSize();
        return slot < n ? first.getItem(slot) : second.getItem(slot - n);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int n = first.getContainerSize();
        if (slot < n) first.setItem(slot, stack);
        else second.setItem(slot - n, stack);
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }
}
