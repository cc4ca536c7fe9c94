// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {}
