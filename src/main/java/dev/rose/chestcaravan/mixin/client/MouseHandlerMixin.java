package dev.rose.chestcaravan.mixin.client;

import dev.rose.chestcaravan.client.CaravanScroll;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fabric API has no in-world scroll event, so sneak + scroll reaches {@link CaravanScroll} through
 * the head of vanilla's scroll handler; a consumed scroll skips vanilla's hotbar change.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void chestcaravan$onScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (CaravanScroll.handleScroll(Minecraft.getInstance(), vertical)) ci.cancel();
    }
}
