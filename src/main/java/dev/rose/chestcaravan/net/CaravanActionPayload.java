/*
 * Carries one client-to-server UI request as an action name, two string arguments and an integer
 * index, under its own channel id.
 */
package dev.rose.chestcaravan.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: one UI action with two string arguments and an index. */
public record CaravanActionPayload(String action, String a, String b, int index) implements CustomPacketPayload {
	public static final Type<CaravanActionPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "action"));

	/**
	 * Writes three UTF-8 strings, then a VarInt, and reads them back in the same order into the
	 * record constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CaravanActionPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, CaravanActionPayload::action,
					ByteBufCodecs.STRING_UTF8, CaravanActionPayload::a,
					ByteBufCodecs.STRING_UTF8, CaravanActionPayload::b,
					ByteBufCodecs.VAR_INT, CaravanActionPayload::index,
					CaravanActionPayload::new);

	@Override
	public Type<CaravanActionPayload> type() {
		return TYPE;
	}
}
