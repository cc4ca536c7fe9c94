// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Players are kept in a plain list, and getPlayerByName needs an exact match of the name, unlike
 * the game, which matches names in any case.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equals(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        LoaderHooks.get().playerJoin(server, player);
    }

    /**
     * Unlike this stub, which only closes the open menu and drops the player from the list, the
     * game's remove also saves the player's data.
     */
    public void remove(ServerPlayer player) {
        player.closeContainer();
        players.remove(player);
    }

    /** Moves a player into another level, with the loader's dimension-change event. */
    public void changeDimension(ServerPlayer player, ServerLevel to) {
        ServerLevel from = (ServerLevel) player.level();
        player.setLevel(to);
        LoaderHooks.get().changedDimension(player, from, to);
    }
}
