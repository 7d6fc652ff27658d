package dev.rose.chestcaravan.event;

import dev.rose.chestcaravan.config.CaravanConfig;
import dev.rose.chestcaravan.move.ChestMover;
import dev.rose.chestcaravan.move.MovableChests;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

/**
 * World hooks: right-clicking a movable chest with the select item cuts it, or pastes into it
 * while sneaking.
 */
public final class CaravanEvents {
    private CaravanEvents() {}

    /**
     * The chest does not open when the click is taken. Any other click, item or block passes to
     * vanilla.
     */
    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (hand != InteractionHand.MAIN_HAND
                    || !player.getItemInHand(hand).is(CaravanConfig.get().selectItemAsItem())) {
                return InteractionResult.PASS;
            }
            BlockPos pos = hit.getBlockPos();
            if (!MovableChests.isMovableChest(level, pos, level.getBlockState(pos))) return InteractionResult.PASS;
            if (player instanceof ServerPlayer serverPlayer) {
                if (serverPlayer.isShiftKeyDown()) ChestMover.paste(serverPlayer, pos);
                else ChestMover.cut(serverPlayer, pos);
            }
            return InteractionResult.SUCCESS;
        });
    }
}
