// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, SPAWN_ITEM_USE, COMMAND, EVENT }
