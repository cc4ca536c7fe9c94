// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
