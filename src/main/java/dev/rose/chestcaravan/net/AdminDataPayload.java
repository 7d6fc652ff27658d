/*
 * Carries one server-to-client view as a view key, a title and a list of rows, written in that
 * order. Each row packs display text, a click action and argument, a teleport target, history
 * fields, a second coordinate target, an item list and a slot layout. Nested item lists and slot
 * layouts are written inline by their own codecs, so a whole view travels as one packet. Three
 * factories build rows for plain text, clickable entries and history entries.
 */
package dev.rose.chestcaravan.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: a titled list of rows for one view. */
public record AdminDataPayload(String view, String title, List<Row> rows) implements CustomPacketPayload {
	/**
	 * Identifies this payload type on the wire, so the sending and receiving sides must use the
	 * same namespace and path.
	 */
	public static final Type<AdminDataPayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("chestcaravan", "admin_data"));

	/** An item id and count. */
	public record ItemInfo(String id, int count) {
		/**
		 * Writes the id as a UTF-8 string, then the count as a VarInt, and decodes them back in
		 * that order.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, ItemInfo> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.STRING_UTF8, ItemInfo::id,
						ByteBufCodecs.VAR_INT, ItemInfo::count, ItemInfo::new);
	}

	/** One occupied slot: slot index, item id and count. */
	public record SlotInfo(int slot, String id, int count) {
		/**
		 * Slot, id, count in that order; slot and count are VarInts, so values up to 127 take one
		 * byte each.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SlotInfo> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, SlotInfo::slot,
						ByteBufCodecs.STRING_UTF8, SlotInfo::id,
						ByteBufCodecs.VAR_INT, SlotInfo::count, SlotInfo::new);
	}

	/** A container's size and its occupied slots. {@link #EMPTY} for plain rows. */
	public record SlotLayout(int size, List<SlotInfo> slots) {
		/**
		 * Shared zero-size layout that every row factory uses as its default.
		 */
		public static final SlotLayout EMPTY = new SlotLayout(0, List.of());

		/**
		 * Size first, then only the occupied slots as a length-prefixed list, so a 27-slot chest
		 * holding two stacks sends two entries.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SlotLayout> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.VAR_INT, SlotLayout::size,
						SlotInfo.STREAM_CODEC.apply(ByteBufCodecs.list()), SlotLayout::slots,
						SlotLayout::new);

		/**
		 * A layout counts as empty when it has no positive size or no occupied slots; for example,
		 * size 27 with zero slots is still empty.
		 */
		public boolean isEmpty() {
			return this.size <= 0 || this.slots.isEmpty();
		}
	}

	/**
	 * One list row. The factories fill the fields they do not take with
	 * empty defaults.
	 */
	public record Row(String text, String clickAction, String clickArg,
					  boolean hasTp, String dim, int x, int y, int z,
					  String player, String action, int count, String time, String link,
					  List<ItemInfo> items, int stacks,
					  boolean hasSrcTp, String srcDim, int srcX, int srcY, int srcZ,
					  SlotLayout layout) {
		/**
		 * The encoder and decoder must list the 21 fields in exactly the same order, because the
		 * stream carries no field tags and any mismatch shifts every later read.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Row> STREAM_CODEC =
				StreamCodec.of(
						(buf, row) -> {
							ByteBufCodecs.STRING_UTF8.encode(buf, row.text);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.clickAction);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.clickArg);
							// Coordinates are written even when the flag is false; plain rows send
							// zeros, and negative coordinates still round-trip as five-byte
							// VarInts.
							ByteBufCodecs.BOOL.encode(buf, row.hasTp);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.dim);
							ByteBufCodecs.VAR_INT.encode(buf, row.x);
							ByteBufCodecs.VAR_INT.encode(buf, row.y);
							ByteBufCodecs.VAR_INT.encode(buf, row.z);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.player);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.action);
							ByteBufCodecs.VAR_INT.encode(buf, row.count);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.time);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.link);
							// The item list is length-prefixed, so an empty list costs a single
							// byte.
							ItemInfo.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, row.items);
							ByteBufCodecs.VAR_INT.encode(buf, row.stacks);
							// A second flag, dimension and coordinate triple, written in the same
							// layout as the first one above.
							ByteBufCodecs.BOOL.encode(buf, row.hasSrcTp);
							ByteBufCodecs.STRING_UTF8.encode(buf, row.srcDim);
							ByteBufCodecs.VAR_INT.encode(buf, row.srcX);
							ByteBufCodecs.VAR_INT.encode(buf, row.srcY);
							ByteBufCodecs.VAR_INT.encode(buf, row.srcZ);
							// The layout goes last, matching the decoder's final argument; Java
							// evaluates constructor arguments left to right, which keeps the read
							// order equal to this write order.
							SlotLayout.STREAM_CODEC.encode(buf, row.layout);
						},
						buf -> new Row(
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.BOOL.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ItemInfo.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.BOOL.decode(buf),
								ByteBufCodecs.STRING_UTF8.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								ByteBufCodecs.VAR_INT.decode(buf),
								SlotLayout.STREAM_CODEC.decode(buf)));

		/**
		 * Display-only row with no click, no teleport, zero coordinates, blank history fields and
		 * the EMPTY layout.
		 */
		public static Row text(final String t) {
			return new Row(t, "", "", false, "", 0, 0, 0, "", "", 0, "", "", List.of(), 0, false, "", 0, 0, 0, SlotLayout.EMPTY);
		}
		/**
		 * Row with a click action and teleport target but no history data.
		 */
		public static Row plain(final String t, final String clickAction, final String clickArg,
								final boolean hasTp, final String dim, final int x, final int y, final int z) {
			return new Row(t, clickAction, clickArg, hasTp, dim, x, y, z, "", "", 0, "", "", List.of(), 0, false, "", 0, 0, 0, SlotLayout.EMPTY);
		}
		public static Row history(final String text,
								  final boolean hasTp, final String dim, final int x, final int y, final int z,
								  final String player, final String action, final int count, final int stacks,
								  final String time, final String link, final List<ItemInfo> items,
								  final boolean hasSrcTp, final String srcDim, final int srcX, final int srcY, final int srcZ,
								  final SlotLayout layout) {
			// Click fields are left blank here; a null link, item list, second dimension or layout
			// is swapped for an empty value, while the other string arguments are passed through
			// as given.
			return new Row(text, "", "", hasTp, dim, x, y, z, player, action, count, time,
					link == null ? "" : link,
					items == null ? List.of() : items,
					stacks,
					hasSrcTp, srcDim == null ? "" : srcDim, srcX, srcY, srcZ,
					layout == null ? SlotLayout.EMPTY : layout);
		}
	}

	/**
	 * Top-level format: view, then title, then each row through Row.STREAM_CODEC behind a list
	 * length.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AdminDataPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, AdminDataPayload::view,
					ByteBufCodecs.STRING_UTF8, AdminDataPayload::title,
					Row.STREAM_CODEC.apply(ByteBufCodecs.list()), AdminDataPayload::rows,
					AdminDataPayload::new);

	@Override
	public Type<AdminDataPayload> type() {
		return TYPE;
	}
}
