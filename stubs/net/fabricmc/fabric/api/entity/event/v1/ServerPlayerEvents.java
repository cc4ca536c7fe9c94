// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public final class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(ls -> (o, n, a) -> ls.forEach(l -> l.afterRespawn(o, n, a)));
    /** Every listener must allow the death; the first refusal cancels it. */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (p, s, a) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(p, s, a)) return false;
        return true;
    });

    private ServerPlayerEvents() {}

    public interface AfterRespawn { void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
    public interface AllowDeath { boolean allowDeath(ServerPlayer player, DamageSource damageSource, float damageAmount); }
}
