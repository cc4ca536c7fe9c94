// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;
import net.minecraft.network.chat.Component;

/** Where a pack comes from: how its title is decorated, and whether it is enabled on its own. */
public record PackSource(UnaryOperator<Component> decorator, boolean shouldAddAutomatically) {
    public static PackSource create(UnaryOperator<Component> decorator, boolean shouldAddAutomatically) {
        return new PackSource(decorator, shouldAddAutomatically);
    }
}
