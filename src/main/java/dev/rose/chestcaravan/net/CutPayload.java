/*
 * Carries one block position to ask for a cut there; the codec reads and writes only that
 * BlockPos.
 */
package dev.rose.chestcaravan.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Cut request for the given position. */
public record CutPayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * The id chestcaravan:cut keeps this payload apart from paste, contents, state and wireframe.
     */
    public static final Type<CutPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "cut"));
    /**
     * The position uses the library's BlockPos codec on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CutPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, CutPayload::pos, CutPayload::new);

    @Override
    public Type<CutPayload> type() { return TYPE; }
}
