// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public interface UseBlockCallback {
    /** The first listener that does not PASS decides the use. */
    Event<UseBlockCallback> EVENT = new Event<>(ls -> (p, w, h, hit) -> {
        for (UseBlockCallback l : ls) {
            InteractionResult r = l.interact(p, w, h, hit);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level world, InteractionHand hand, BlockHitResult hitResult);
}
