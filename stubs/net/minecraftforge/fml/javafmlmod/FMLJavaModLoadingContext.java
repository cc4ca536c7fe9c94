// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

/** The loading context of the mod being constructed. */
public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final BusGroup modBusGroup = new BusGroup();

    public static FMLJavaModLoadingContext get() { return current; }

    /** Stand-in only: the loader makes a context before it constructs a mod. */
    public static FMLJavaModLoadingContext begin() { return current = new FMLJavaModLoadingContext(); }

    public BusGroup getModBusGroup() { return modBusGroup; }
}
