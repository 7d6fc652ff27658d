// Stand-in for Minecraft: a stack of items with a count and enchantments.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Item id and count per stack, empty ones kept; enchantments are not sent (the client shows item and count). */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString(),
            ByteBufCodecs.VAR_INT, ItemStack::getCount,
            (id, count) -> new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElse(Items.AIR), count)
    ).apply(ByteBufCodecs.list());

    private final Item item;
    private int count;
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntLinkedOpenHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    /**
     * Fixed at 64 for every item in this stub, while Minecraft takes the limit from the item, such
     * as 1 for tools.
     */
    public int getMaxStackSize() { return 64; }
    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /** The item id's path in title case: "diamond_sword" is "Diamond Sword". */
    public Component getHoverName() {
        String path = BuiltInRegistries.ITEM.getKey(getItem()).getPath();
        return Component.literal(Arrays.stream(path.split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }

    /**
     * Wraps the stack's live enchantment map rather than a snapshot, so later enchant calls show
     * through it, unlike Minecraft's immutable enchantments component.
     */
    public ItemEnchantments getEnchantments() {
        return new ItemEnchantments(enchantments);
    }

    /** Adds the enchantment, keeping the higher level if the stack already has it. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.put(enchantment, Math.max(level, enchantments.getInt(enchantment)));
    }

    /**
     * Compares only the item and the enchantments here; Minecraft compares every data component of
     * the two stacks.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.enchantments.equals(b.enchantments);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
