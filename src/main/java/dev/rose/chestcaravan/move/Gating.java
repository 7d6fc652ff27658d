package dev.rose.chestcaravan.move;

import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.enchant.PortageEnchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * All "how powerful is this player's staff" logic in one place. Level is read
 * from the held select item's portage enchantment.
 */
public final class Gating {
	private Gating() {
	}

	/** Portage level on a stack, or 0 if it has no portage enchantment. */
	public static int portageLevel(final ItemStack stack) {
		// Returns the level of the first portage entry found. Stacks without one fall through to
		// 0.
		for (final Object2IntMap.Entry<Holder<Enchantment>> e : stack.getEnchantments().entrySet()) {
			if (e.getKey().is(PortageEnchantment.KEY)) {
				return e.getIntValue();
			}
		}
		return 0;
	}

	/**
	 * Effective staff level for the player: in {@code requireEnchant} mode
	 * this is the portage level of the held select item (0 = cannot use);
	 * otherwise it is always III.
	 */
	public static int effectiveLevel(final ServerPlayer player) {
		if (!CaravanConfig.get().requireEnchant) {
			return PortageEnchantment.MAX_LEVEL;
		}
		final ItemStack held = player.getMainHandItem();
		// Only the main hand counts. Holding the select item in the offhand gives level 0.
		if (!held.is(CaravanConfig.get().selectItemAsItem())) {
			return 0;
		}
		return Gating.portageLevel(held);
	}

	/** {@link CaravanConfig#maxChests()} clamped by the tier cap. */
	public static int cap(final ServerPlayer player) {
		final int level = Gating.effectiveLevel(player);
		// The tier cap is then clamped by config. With maxChests 5, level II gives min(8, 5) = 5.
		// Level 0 gives 0 whatever the config says.
		final int byLevel = switch (level) {
			case 0 -> 0;
			case 1 -> 3;
			case 2 -> 8;
			default -> 16; // III and above
		};
		return Math.min(byLevel, CaravanConfig.get().maxChests());
	}

	/** Mode tier unlocks: Normal=I, Existing-only=II, Filter=III. */
	public static boolean modeUnlocked(final ServerPlayer player, final PasteMode mode) {
		return Gating.effectiveLevel(player) >= mode.minLevel();
	}

	/** Roman numeral for a portage level (display). */
	public static String roman(final int n) {
		return switch (n) {
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			// Levels above III show as plain digits, e.g. 4 gives "4".
			default -> String.valueOf(n);
		};
	}
}
