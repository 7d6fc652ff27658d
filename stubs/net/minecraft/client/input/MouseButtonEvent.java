// Stand-in for Minecraft: a mouse button press or release at a GUI position (button 0 is left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
