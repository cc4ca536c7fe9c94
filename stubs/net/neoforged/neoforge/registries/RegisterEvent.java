// Stand-in for NeoForge (the NeoForge mod loader and its events; the event bus is the real net.neoforged:bus): only the members this mod calls.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Posted on each mod's bus once the mods are constructed: the time to fill the registries. */
public class RegisterEvent extends Event {}
