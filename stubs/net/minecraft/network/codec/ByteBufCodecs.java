// Stand-in for Minecraft: the basic packet codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * STRING_UTF8 here checks no length, unlike Minecraft's, which is capped at 32767 characters;
 * list() writes a VarInt count, then each element.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of(RegistryFriendlyByteBuf::writeUtf, RegistryFriendlyByteBuf::readUtf);
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(RegistryFriendlyByteBuf::writeBoolean, RegistryFriendlyByteBuf::readBoolean);

    /** A VarInt count, then each element. */
    public static <V> Function<StreamCodec<RegistryFriendlyByteBuf, V>, StreamCodec<RegistryFriendlyByteBuf, List<V>>> list() {
        return codec -> StreamCodec.of((buf, values) -> {
            buf.writeVarInt(values.size());
            for (V v : values) codec.encode(buf, v);
        }, buf -> {
            int n = buf.readVarInt();
            List<V> values = new ArrayList<>(n);
            for (int i = 0; i < n; i++) values.add(codec.decode(buf));
            return values;
        });
    }
}
