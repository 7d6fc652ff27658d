// Stand-in for Fabric API: what a connection event gets to send packets back with.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
