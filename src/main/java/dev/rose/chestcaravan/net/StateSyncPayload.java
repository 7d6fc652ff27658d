package dev.rose.chestcaravan.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The dispatcher state. {@link #SEP} and {@link #SEP2} are separator chars for joined strings.
 */
public record StateSyncPayload(String mode, int level, int cap,
                               List<String> queue, List<String> filters,
                               String activeFilter, String selectItem,
                               boolean requireEnchant, boolean filterFromAll,
                               List<String> claims,
                               boolean isAdmin, boolean adminBypassOn) implements CustomPacketPayload {

    public static final char SEP = '\u0001';
    public static final char SEP2 = '\u0002';
    public static final Type<StateSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StateSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, StateSyncPayload::mode,
            ByteBufCodecs.VAR_INT, StateSyncPayload::level,
            ByteBufCodecs.VAR_INT, StateSyncPayload::cap,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), StateSyncPayload::queue,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), StateSyncPayload::filters,
            ByteBufCodecs.STRING_UTF8, StateSyncPayload::activeFilter,
            ByteBufCodecs.STRING_UTF8, StateSyncPayload::selectItem,
            ByteBufCodecs.BOOL, StateSyncPayload::requireEnchant,
            ByteBufCodecs.BOOL, StateSyncPayload::filterFromAll,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), StateSyncPayload::claims,
            ByteBufCodecs.BOOL, StateSyncPayload::isAdmin,
            ByteBufCodecs.BOOL, StateSyncPayload::adminBypassOn,
            StateSyncPayload::new);

    @Override
    public Type<StateSyncPayload> type() { return TYPE; }
}
