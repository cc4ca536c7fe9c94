// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;

/** A mod's own buses: what a mod hooks here runs when the loader fires the registration step. */
public final class BusGroup {
    private final List<Runnable> registration = new ArrayList<>();

    public void onRegister(Runnable step) { registration.add(step); }

    /** Stand-in only: the loader's registration step, after the mods are constructed. */
    public void fireRegistration() { registration.forEach(Runnable::run); }
}
