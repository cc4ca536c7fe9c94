// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to a client; the stand-in has no network. */
public interface PacketSender {}
