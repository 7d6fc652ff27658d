/*
 * Names the claim whose wireframe should be shown; the codec reads and writes that single string
 * and nothing else.
 */
package dev.rose.chestcaravan.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Names the claim whose wireframe is to be shown. */
public record WireframePayload(String claim) implements CustomPacketPayload {

    /**
     * The id chestcaravan:wireframe keeps this payload apart from the others in this package.
     */
    public static final Type<WireframePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "wireframe"));
    /**
     * The claim name is written as a UTF-8 string with a VarInt length prefix.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WireframePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, WireframePayload::claim, WireframePayload::new);

    @Override
    public Type<WireframePayload> type() { return TYPE; }
}
