// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public PlayerTeam(String name) { this.name = name; }

    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    /**
     * Only stores it; the game's team also notifies its scoreboard of the change.
     */
    public void setPlayerPrefix(Component prefix) { this.prefix = prefix; }
    public void setPlayerSuffix(Component suffix) { this.suffix = suffix; }
    public Component getPlayerPrefix() { return prefix; }
    public Component getPlayerSuffix() { return suffix; }
}
