// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    public PlayerTeam addPlayerTeam(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }
    public void removePlayerTeam(PlayerTeam team) { teams.remove(team.getName()); }
    public Collection<PlayerTeam> getPlayerTeams() { return teams.values(); }

    /** A player stands in one team at a time. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        for (PlayerTeam t : teams.values()) t.getPlayers().remove(player);
        return team.getPlayers().add(player);
    }
}
