// Stand-in for DataFixerUpper: a codec that encodes to and decodes from Gson's JsonElement; a wrong shape throws.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isString).getAsString());
    Codec<Integer> INT = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isNumber).getAsInt());
    Codec<Boolean> BOOL = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isBoolean).getAsBoolean());

    /**
     * Returns the JSON directly, whereas the library's encode takes DynamicOps and a prefix and
     * returns a DataResult instead of throwing.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray out = new JsonArray();
            list.forEach(a -> out.add(encode(a)));
            return out;
        }, j -> j.getAsJsonArray().asList().stream().map(this::decode).toList());
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), j -> to.apply(decode(j)));
    }

    default MapCodec<A> fieldOf(String name) {
        return field(name, null, false);
    }

    /** Absent field decodes to the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(name, defaultValue, true);
    }

    private MapCodec<A> field(String name, A defaultValue, boolean optional) {
        return new MapCodec<>() {
            public void encode(A value, JsonObject out) {
                if (!optional || !Objects.equals(value, defaultValue)) out.add(name, Codec.this.encode(value));
            }

            public A decode(JsonObject in) {
                if (in.has(name)) return Codec.this.decode(in.get(name));
                if (optional) return defaultValue;
                throw new JsonParseException("Missing field " + name);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject out = new JsonObject();
            map.forEach((k, v) -> out.add(keys.encode(k).getAsString(), values.encode(v)));
            return out;
        }, j -> {
            Map<K, V> map = new LinkedHashMap<>();
            j.getAsJsonObject().entrySet().forEach(e -> map.put(keys.decode(new JsonPrimitive(e.getKey())), values.decode(e.getValue())));
            return map;
        });
    }

    /** Decodes with the left codec, falling back to the right one if that fails. */
    static <L, R> Codec<Either<L, R>> either(Codec<L> left, Codec<R> right) {
        return of(e -> e.map(left::encode, right::encode), j -> {
            try {
                return Either.left(left.decode(j));
            } catch (RuntimeException e) {
                return Either.right(right.decode(j));
            }
        });
    }

    private static <A> Codec<A> of(Function<A, JsonElement> enc, Function<JsonElement, A> dec) {
        return new Codec<>() {
            public JsonElement encode(A value) { return enc.apply(value); }
            public A decode(JsonElement json) { return dec.apply(json); }
        };
    }

    private static JsonPrimitive primitive(JsonElement json, Predicate<JsonPrimitive> kind) {
        if (json.isJsonPrimitive() && kind.test(json.getAsJsonPrimitive())) return json.getAsJsonPrimitive();
        throw new JsonParseException("Unexpected " + json);
    }
}
