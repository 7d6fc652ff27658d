// Stand-in for Minecraft: a permission that needs an operator level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
