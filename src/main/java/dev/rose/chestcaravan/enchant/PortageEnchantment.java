package dev.rose.chestcaravan.enchant;

import dev.rose.chestcaravan.ChestCaravan;
import dev.rose.chestcaravan.config.CaravanConfig;

import net.fabricmc.fabric.api.event.registry.DynamicRegistrySetupCallback;
import net.fabricmc.fabric.api.event.registry.DynamicRegistryView;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Portage: the gating enchantment for the chestcaravan cut/paste ability. It
 * applies only to the configured {@code selectItem} and has levels I-III.
 *
 * <p>Registered into the dynamic enchantment registry via
 * {@link DynamicRegistrySetupCallback}. Its supported items are a
 * {@link LiveSelectItemHolderSet}, re-resolved on every access, so a select-item
 * change applies without re-registration.
 */
public final class PortageEnchantment {
    private PortageEnchantment() {}

    /** {@code chestcaravan:portage}, resolved against the live enchantment registry by key. */
    public static final ResourceKey<Enchantment> KEY =
        ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("chestcaravan", "portage"));

    /** Max level. */
    public static final int MAX_LEVEL = 3;

    /**
     * Registration happens inside the callback rather than here. The callback fires on each
     * registry-load pass, and Portage is registered in each pass that carries enchantments.
     */
    public static void init() {
        DynamicRegistrySetupCallback.EVENT.register(PortageEnchantment::onDynamicSetup);

        // Make the select item enchantable (enchantability 5).
        DefaultItemComponentEvents.MODIFY.register(context -> context.modify(
            item -> item == CaravanConfig.get().selectItemAsItem(),
            (builder, item) -> builder.set(DataComponents.ENCHANTABLE, new Enchantable(5))
        ));
    }

    private static void onDynamicSetup(DynamicRegistryView view) {
        Registry<Enchantment> registry = view.getOptional(Registries.ENCHANTMENT).orElse(null);
        // Not an error: return without registering, and a later pass that has the registry will
        // register it.
        if (registry == null) {
            // Not every registry-load pass carries the enchantment registry.
            ChestCaravan.LOGGER.debug("No enchantment registry in this registry-load pass (expected)");
            return;
        }

        // Supported items = the LIVE configured selectItem, resolved on every access.
        HolderSet<Item> supported = new LiveSelectItemHolderSet();

        // dynamicCost(base, perLevel) adds perLevel for each level above I. The minimum cost is
        // 10/20/30 for levels I/II/III, and the maximum is 35/45/55.
        Enchantment.EnchantmentDefinition definition = Enchantment.definition(
            supported,
            /* weight          */ 2,
            /* maxLevel        */ MAX_LEVEL,
            /* minCost         */ Enchantment.dynamicCost(10, 10),
            /* maxCost         */ Enchantment.dynamicCost(35, 10),
            /* anvilCost       */ 4,
            new EquipmentSlotGroup[]{ EquipmentSlotGroup.MAINHAND }
        );

        // The name is read once, when the registry is set up, so a useDevNames change only shows
        // after the next world load.
        Component description = Component.literal(CaravanConfig.get().useDevNames ? "ooga da booga da mover" : "Portage");
        // An empty exclusive set makes it compatible with every enchantment. The empty component
        // map gives it no built-in effects, so it only carries a level.
        Enchantment enchantment = new Enchantment(description, definition, HolderSet.empty(), DataComponentMap.EMPTY);
        // Registered under the fixed KEY, and lookups elsewhere go by this key rather than by an
        // object reference.
        Registry.register(registry, KEY, enchantment);
    }

}
