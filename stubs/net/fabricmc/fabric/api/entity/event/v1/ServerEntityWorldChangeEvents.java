// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityWorldChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = new Event<>(ls -> (p, o, d) -> ls.forEach(l -> l.afterChangeWorld(p, o, d)));

    private ServerEntityWorldChangeEvents() {}

    public interface AfterPlayerChange { void afterChangeWorld(ServerPlayer player, ServerLevel origin, ServerLevel destination); }
}
