// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class MinecraftForge {
    /** The game events' bus. */
    public static final EventBus<Object> EVENT_BUS = new EventBus<>();

    private MinecraftForge() {}
}
