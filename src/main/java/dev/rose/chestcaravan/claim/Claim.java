package dev.rose.chestcaravan.claim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player-owned claim in one dimension with full-buildheight vertical extent, defined by a
 * center, a radius and a shape (square or circle). Other players can't caravan-move chests in it
 * unless they're the owner or trusted on it, or the claim is public.
 */
public record Claim(
        UUID owner,
        String ownerName,
        String name,
        Identifier dimension,
        BlockPos center,
        int radius,
        Claim.Shape shape,
        List<Claim.TrustedPlayer> trusted,
        boolean isPublic
) {
    public enum Shape {
        SQUARE,
        CIRCLE;

        /** Unknown or null names fall back to SQUARE. */
        public static Shape byName(String s) {
            if (s != null && s.equalsIgnoreCase("circle")) return CIRCLE;
            return SQUARE;
        }

        public String display() {
            return this == CIRCLE ? "Circle" : "Square";
        }
    }

    /**
     * Encodes the constant name, such as "CIRCLE". Decoding ignores case, and an unrecognized name
     * becomes SQUARE instead of failing.
     */
    public static final Codec<Shape> SHAPE_CODEC = Codec.STRING.xmap(Shape::byName, Enum::name);

    /** A player the owner granted move rights to. Name cached for display. */
    public record TrustedPlayer(UUID id, String name) {
        public static final Codec<TrustedPlayer> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(TrustedPlayer::id),
                Codec.STRING.optionalFieldOf("name", "").forGetter(TrustedPlayer::name)
        ).apply(i, TrustedPlayer::new));
    }

    /**
     * The optional fields carry defaults, so saves without ownerName, shape, trusted or public
     * still decode.
     */
    public static final Codec<Claim> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Claim::owner),
            Codec.STRING.optionalFieldOf("ownerName", "").forGetter(Claim::ownerName),
            Codec.STRING.fieldOf("name").forGetter(Claim::name),
            Identifier.CODEC.fieldOf("dimension").forGetter(Claim::dimension),
            BlockPos.CODEC.fieldOf("center").forGetter(Claim::center),
            Codec.INT.fieldOf("radius").forGetter(Claim::radius),
            SHAPE_CODEC.optionalFieldOf("shape", Shape.SQUARE).forGetter(Claim::shape),
            TrustedPlayer.CODEC.listOf().optionalFieldOf("trusted", List.of()).forGetter(Claim::trusted),
            Codec.BOOL.optionalFieldOf("public", false).forGetter(Claim::isPublic)
    ).apply(i, Claim::new));

    public Claim {
        // Keep the center immutable; tolerate null owner names and shapes at call sites.
        ownerName = ownerName == null ? "" : ownerName;
        // A mutable BlockPos passed in can't later shift this claim's center.
        center = center.immutable();
        shape = shape == null ? Shape.SQUARE : shape;
        // The claim keeps its own copy, so later edits to the caller's list don't reach it.
        trusted = new ArrayList<>(trusted);
    }

    /** Does the given block sit inside this claim (in the right dimension, within the shape)? */
    public boolean contains(Identifier dim, BlockPos pos) {
        if (!dimension.equals(dim)) return false;
        int dx = pos.getX() - center.getX();
        int dz = pos.getZ() - center.getZ();
        if (shape == Shape.CIRCLE) {
            // Long arithmetic avoids int overflow: dx = 50000 squares to 2.5 billion. The edge
            // counts as inside, so radius 3 contains offset (3,0) but not (3,1), since 9+1 > 9.
            return (long) dx * dx + (long) dz * dz <= (long) radius * radius;
        }
        // Chebyshev distance, so radius 3 covers a 7×7 column. Y is ignored, giving full build
        // height.
        return Math.max(Math.abs(dx), Math.abs(dz)) <= radius;
    }

    /** Bounding-square overlap test, regardless of shape. */
    public boolean overlaps(BlockPos otherCenter, int otherRadius) {
        // Circles count as their bounding squares. Adjacent claims also overlap: radii 2 and 3
        // with centers 5 apart share no block, but 5 <= 5, so they still count.
        int dx = Math.abs(center.getX() - otherCenter.getX());
        int dz = Math.abs(center.getZ() - otherCenter.getZ());
        int reach = radius + otherRadius;
        return dx <= reach && dz <= reach;
    }

    public boolean isOwner(UUID player) {
        return owner.equals(player);
    }

    public boolean isTrusted(UUID player) {
        for (TrustedPlayer t : trusted) if (t.id().equals(player)) return true;
        return false;
    }

    /** Move-authorization for "may this player touch this claim's blocks?" */
    public boolean allows(ServerPlayer player) {
        UUID id = player.getUUID();
        return isPublic || isOwner(id) || isTrusted(id);
    }

    /**
     * Each with* copy goes through the canonical constructor, so it gets the same null defaults
     * and list copy.
     */
    public Claim withTrusted(List<TrustedPlayer> newTrusted) {
        return new Claim(owner, ownerName, name, dimension, center, radius, shape, newTrusted, isPublic);
    }

    public Claim withPublic(boolean value) {
        return new Claim(owner, ownerName, name, dimension, center, radius, shape, trusted, value);
    }

    public Claim withRadius(int newRadius) {
        return new Claim(owner, ownerName, name, dimension, center, newRadius, shape, trusted, isPublic);
    }

    public Claim withCenter(BlockPos newCenter) {
        return new Claim(owner, ownerName, name, dimension, newCenter, radius, shape, trusted, isPublic);
    }

    public Claim withShape(Shape newShape) {
        return new Claim(owner, ownerName, name, dimension, center, radius, newShape, trusted, isPublic);
    }
}
