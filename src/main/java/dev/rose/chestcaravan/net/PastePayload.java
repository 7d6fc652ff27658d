/*
 * Carries one block position to ask for a paste there; the codec reads and writes only that
 * BlockPos.
 */
package dev.rose.chestcaravan.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Paste request at the given position. */
public record PastePayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * The id chestcaravan:paste is what tells this payload apart from CutPayload, which has the
     * same shape.
     */
    public static final Type<PastePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "paste"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PastePayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, PastePayload::pos, PastePayload::new);

    @Override
    public Type<PastePayload> type() { return TYPE; }
}
