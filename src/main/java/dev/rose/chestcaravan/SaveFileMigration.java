package dev.rose.chestcaravan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * One-shot migrations of flat {@code world/data/<key>.dat} save files to the namespaced
 * {@code world/data/<namespace>/<path>.dat} location. Copies rather than moves, so the legacy
 * files stay behind as a safety net.
 */
public final class SaveFileMigration {
    private SaveFileMigration() {}

    /**
     * Copies a legacy flat save file to its namespaced location, unless the legacy file is
     * absent or the namespaced copy already exists.
     *
     * @param legacyFileName the legacy file name without ".dat"
     */
    public static void migrateFlatFile(MinecraftServer server, String legacyFileName, Identifier newId) {
        try {
            Path dataDir = server.getWorldPath(LevelResource.DATA);
            Path legacy = dataDir.resolve(legacyFileName + ".dat");
            // No legacy file means there is nothing to migrate, which is the normal case for fresh
            // worlds.
            if (!Files.exists(legacy)) return;
            Path target = dataDir.resolve(newId.getNamespace()).resolve(newId.getPath() + ".dat");
            // An existing target means this already ran or the namespaced file has been saved
            // since. Leaving it alone means newer data is never overwritten and the method can run
            // on every start.
            if (Files.exists(target)) return;
            Files.createDirectories(target.getParent());
            // Without options, copy fails instead of overwriting if the target appeared after the
            // check above.
            Files.copy(legacy, target);
            ChestCaravan.LOGGER.info("Migrated legacy save file {} -> {}",
                    legacy.getFileName(), dataDir.relativize(target));
        } catch (IOException | RuntimeException e) {
            ChestCaravan.LOGGER.warn("Failed to migrate legacy save file {}", legacyFileName, e);
        }
    }
}
