// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT }
