/*
 * Carries the contents of linked-chest slots as a list of Entry records, one per slot. The outer
 * codec writes the list and then each Entry, whose own codec writes its eight fields in
 * declaration order. The liveness constants give the values expected in Entry.liveness.
 */
package dev.rose.chestcaravan.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Contents of the linked-chest slots. */
public record ChestContentsPayload(List<Entry> chests) implements CustomPacketPayload {

    /** Chest liveness: 0 unknown · 1 cached · 2 live. */
    public static final int UNKNOWN = 0;
    public static final int CACHED = 1;
    public static final int LIVE = 2;

    /** One slot. */
    public record Entry(int index, String label, int size, int liveness,
                        int filled, int total, List<ItemStack> stacks, String deniedByClaim) {
        /**
         * Decoded values reach Entry::new in this same order, so reordering a line here without
         * matching the record's components would assign fields wrongly. Stacks use the
         * optional-stack list codec, which accepts empty stacks.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Entry::index,
                ByteBufCodecs.STRING_UTF8, Entry::label,
                ByteBufCodecs.VAR_INT, Entry::size,
                ByteBufCodecs.VAR_INT, Entry::liveness,
                ByteBufCodecs.VAR_INT, Entry::filled,
                ByteBufCodecs.VAR_INT, Entry::total,
                ItemStack.OPTIONAL_LIST_STREAM_CODEC, Entry::stacks,
                ByteBufCodecs.STRING_UTF8, Entry::deniedByClaim,
                Entry::new);
    }

    public static final Type<ChestContentsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "contents"));
    /**
     * Wraps the Entry codec in a list codec, which writes a VarInt count before the entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChestContentsPayload> STREAM_CODEC =
            StreamCodec.composite(Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), ChestContentsPayload::chests, ChestContentsPayload::new);

    @Override
    public Type<ChestContentsPayload> type() { return TYPE; }
}
