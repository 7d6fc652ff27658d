package dev.rose.chestcaravan.enchant;

import com.mojang.datafixers.util.Either;

import dev.rose.chestcaravan.config.CaravanConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

/**
 * A {@link HolderSet} wrapper over the LIVE configured {@code selectItem}:
 * {@link #current()} builds a fresh single-element set on every access,
 * so Portage's {@code supportedItems} always resolves to the CURRENT select item
 * instead of the one read at registration.
 */
final class LiveSelectItemHolderSet implements HolderSet<Item> {
    /**
     * Rebuilt on every call, with nothing cached, so a config reload that changes selectItem is
     * seen by the very next query.
     */
    private HolderSet<Item> current() {
        return HolderSet.direct(BuiltInRegistries.ITEM.wrapAsHolder(CaravanConfig.get().selectItemAsItem()));
    }

    @Override public Stream<Holder<Item>> stream() { return current().stream(); }
    @Override public int size() { return current().size(); }
    /**
     * This set is a direct list of one holder and never tag-backed, so there is nothing left to
     * bind.
     */
    @Override public boolean isBound() { return true; }
    @Override public Either<TagKey<Item>, List<Holder<Item>>> unwrap() { return current().unwrap(); }
    @Override public Optional<Holder<Item>> getRandomElement(RandomSource random) { return current().getRandomElement(random); }
    @Override public Holder<Item> get(int index) { return current().get(index); }
    @Override public boolean contains(Holder<Item> holder) { return current().contains(holder); }
    @Override public boolean canSerializeIn(HolderOwner<Item> owner) { return current().canSerializeIn(owner); }
    /**
     * Never backed by a tag, so there is no tag key to report, even though every other method
     * delegates.
     */
    @Override public Optional<TagKey<Item>> unwrapKey() { return Optional.empty(); }
    @Override public Iterator<Holder<Item>> iterator() { return current().iterator(); }
}
