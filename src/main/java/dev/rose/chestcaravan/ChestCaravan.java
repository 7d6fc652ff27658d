/*
 * Wires the mod together at startup: it loads the configuration, then registers the enchantment,
 * networking, event and command hooks, and attaches two server lifecycle callbacks. When a server
 * starts, it reads the saved clipboard store once to log how many players have clipboards, then
 * starts the move log. When a server stops, it clears the chest snapshots and all admin sessions,
 * so that static state does not carry into the next server run in the same process.
 */
package dev.rose.chestcaravan;

import dev.rose.chestcaravan.claim.CaravanAdmin;
import dev.rose.chestcaravan.clipboard.ChestSnapshots;
import dev.rose.chestcaravan.clipboard.ClipboardStorage;
import dev.rose.chestcaravan.command.CaravanCommands;
import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.enchant.PortageEnchantment;
import dev.rose.chestcaravan.event.CaravanEvents;
import dev.rose.chestcaravan.log.MoveLog;
import dev.rose.chestcaravan.net.CaravanNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entrypoint for Chest Caravan.
 */
public class ChestCaravan implements ModInitializer {
    public static final String MOD_ID = "chestcaravan";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loaded before the registrations below, so any of them that reads CaravanConfig.get()
        // sees the file's values.
        CaravanConfig.load();
        PortageEnchantment.init();
        CaravanNetworking.register();
        CaravanEvents.register();
        CaravanCommands.register();

        // Pre-load saved clipboard data for log visibility and start the move log.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            int players = ClipboardStorage.get(server).playerCount();
            LOGGER.info("Loaded clipboards for {} player(s)", players);
            MoveLog.onServerStarted(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ChestSnapshots.clear();
            CaravanAdmin.clearAllSessions();
        });

        LOGGER.info("Chest Caravan initialized");
    }
}
