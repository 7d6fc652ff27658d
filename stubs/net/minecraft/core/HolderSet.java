// Stand-in for Minecraft: a set of registry holders (here always a direct list).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Either;

import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

/**
 * Only direct lists exist in this stub; Minecraft also has tag-backed named sets, whose unwrap and
 * unwrapKey give the tag.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    boolean isBound();
    Either<TagKey<T>, List<Holder<T>>> unwrap();
    Optional<Holder<T>> getRandomElement(RandomSource random);
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);
    boolean canSerializeIn(HolderOwner<T> owner);
    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet<T> empty() {
        return new Direct<>(List.of());
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public int size() { return contents.size(); }
        @Override public boolean isBound() { return true; }
        @Override public Either<TagKey<T>, List<Holder<T>>> unwrap() { return Either.right(contents); }
        @Override public Holder<T> get(int index) { return contents.get(index); }
        @Override public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        @Override public boolean canSerializeIn(HolderOwner<T> owner) { return true; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }

        @Override
        public Optional<Holder<T>> getRandomElement(RandomSource random) {
            return contents.isEmpty() ? Optional.empty() : Optional.of(contents.get(random.nextInt(contents.size())));
        }
    }
}
