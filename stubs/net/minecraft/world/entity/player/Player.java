// Stand-in for Minecraft: a player (server or client side): name, position, hands, inventory, sneaking.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    protected double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public abstract Level level();

    public GameProfile getGameProfile() { return profile; }
    public UUID getUUID() { return profile.id(); }
    public String getScoreboardName() { return profile.name(); }
    public Inventory getInventory() { return inventory; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(Vec3 v) {
        double dx = x - v.x(), dy = y - v.y(), dz = z - v.z();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The selected item is always slot 0 in this stub, whereas Minecraft uses whichever hotbar
     * slot (0 to 8) the player has selected.
     */
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getSelectedItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.getNonEquipmentItems().set(0, stack);
    }
}
