// Stand-in for Fabric API: what a world-render listener is given (nothing the mod reads).
package net.fabricmc.fabric.api.client.rendering.v1.level;

public interface LevelRenderContext {
}
