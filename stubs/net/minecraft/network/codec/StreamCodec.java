// Stand-in for Minecraft: a codec that writes a value to a packet buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Unlike Minecraft's, composite comes only for 1, 2, 3, 4, 8 and 12 fields and takes the local Fn
 * interfaces instead of the com.mojang.datafixers function types; each composite encodes its
 * (codec, getter) pairs in argument order and decodes them in that same order into the factory.
 */
@SuppressWarnings("unchecked")
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public void encode(B buf, V value) { encoder.accept(buf, value); }
            public V decode(B buf) { return decoder.apply(buf); }
        };
    }

    /** E.g. {@code codec.apply(ByteBufCodecs.list())}. */
    default <O> StreamCodec<B, O> apply(Function<StreamCodec<B, V>, StreamCodec<B, O>> operation) {
        return operation.apply(this);
    }

    interface Fn3<A, B, C, R> { R apply(A a, B b, C c); }
    interface Fn4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    interface Fn8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }
    interface Fn12<A, B, C, D, E, F, G, H, I, J, K, L, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l);
    }

    /** Fields in order: each (codec, getter) pair is written in turn, then read back into {@code make}. */
    private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... parts) {
        return of((buf, value) -> {
            for (int i = 0; i < parts.length; i += 2) {
                ((StreamCodec<B, Object>) parts[i]).encode(buf, ((Function<C, Object>) parts[i + 1]).apply(value));
            }
        }, buf -> {
            Object[] v = new Object[parts.length / 2];
            for (int i = 0; i < v.length; i++) v[i] = ((StreamCodec<B, Object>) parts[2 * i]).decode(buf);
            return make.apply(v);
        });
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<B, T1> c1, Function<C, T1> g1, Function<T1, C> f) {
        return fields(v -> f.apply((T1) v[0]), c1, g1);
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<B, T1> c1, Function<C, T1> g1,
            StreamCodec<B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<B, T1> c1, Function<C, T1> g1,
            StreamCodec<B, T2> c2, Function<C, T2> g2, StreamCodec<B, T3> c3, Function<C, T3> g3,
            Fn3<T1, T2, T3, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, g1, c2, g2, c3, g3);
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<B, T1> c1, Function<C, T1> g1,
            StreamCodec<B, T2> c2, Function<C, T2> g2, StreamCodec<B, T3> c3, Function<C, T3> g3,
            StreamCodec<B, T4> c4, Function<C, T4> g4, Fn4<T1, T2, T3, T4, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8> StreamCodec<B, C> composite(
            StreamCodec<B, T1> c1, Function<C, T1> g1, StreamCodec<B, T2> c2, Function<C, T2> g2,
            StreamCodec<B, T3> c3, Function<C, T3> g3, StreamCodec<B, T4> c4, Function<C, T4> g4,
            StreamCodec<B, T5> c5, Function<C, T5> g5, StreamCodec<B, T6> c6, Function<C, T6> g6,
            StreamCodec<B, T7> c7, Function<C, T7> g7, StreamCodec<B, T8> c8, Function<C, T8> g8,
            Fn8<T1, T2, T3, T4, T5, T6, T7, T8, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
                (T8) v[7]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8);
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> StreamCodec<B, C> composite(
            StreamCodec<B, T1> c1, Function<C, T1> g1, StreamCodec<B, T2> c2, Function<C, T2> g2,
            StreamCodec<B, T3> c3, Function<C, T3> g3, StreamCodec<B, T4> c4, Function<C, T4> g4,
            StreamCodec<B, T5> c5, Function<C, T5> g5, StreamCodec<B, T6> c6, Function<C, T6> g6,
            StreamCodec<B, T7> c7, Function<C, T7> g7, StreamCodec<B, T8> c8, Function<C, T8> g8,
            StreamCodec<B, T9> c9, Function<C, T9> g9, StreamCodec<B, T10> c10, Function<C, T10> g10,
            StreamCodec<B, T11> c11, Function<C, T11> g11, StreamCodec<B, T12> c12, Function<C, T12> g12,
            Fn12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, C> f) {
        return fields(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
                (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]),
                c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8, c9, g9, c10, g10, c11, g11, c12, g12);
    }
}
