/*
 * Identifies one cut chest by dimension id and block position; as a record it compares by value,
 * which lets it key the snapshot cache and fill the queued-entry set.
 */
package dev.rose.chestcaravan.clipboard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A cut chest - dimension + position of the block. */
public record CutEntry(Identifier dimension, BlockPos pos) {
    public static final Codec<CutEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("dimension").forGetter(CutEntry::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(CutEntry::pos)
    ).apply(i, CutEntry::new));

    /**
     * Wraps the stored id as a dimension registry key for looking up the level.
     */
    public ResourceKey<Level> dimensionKey() {
        return ResourceKey.create(Registries.DIMENSION, dimension);
    }
}
