/*
 * Wires the mod into NeoForge when the loader constructs it. Worldgen registrations and pack
 * finders go on the mod bus. Server start, stop, tick and command listeners go on the game bus.
 * Common setup runs last, after every listener is in place.
 */
package lynk.oneblock.neoforge;

import lynk.oneblock.OneBlockMod;
import lynk.oneblock.commands.OneBlockCommand;
import lynk.oneblock.config.AdminCommand;
import lynk.oneblock.server.ServerDebugTicker;
import lynk.oneblock.server.ServerReference;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge mod entry point for oneblock, the counterpart of the Forge one.
 */
@Mod("oneblock")
public class OneBlockNeoForge {
    public OneBlockNeoForge(IEventBus modBus) {
        // Deferred worldgen codecs and the built-in packs hang off the mod bus.
        NeoForgeRegistries.register(modBus);
        modBus.addListener(NeoForgeEvents::onAddPackFinders);
        NeoForgeEvents.register(NeoForge.EVENT_BUS);

        // Together with the stop listener, this keeps ServerReference filled only between server
        // start and stop, so get returns null outside that window.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> ServerReference.set(event.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ServerReference.clear());
        // The Post phase fires after each server tick has run, so the debug ticker sees that
        // tick's finished state.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> ServerDebugTicker.onTick(event.getServer()));
        // The admin command also receives the build context and command selection, while the
        // oneblock command needs only the dispatcher.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            AdminCommand.onRegister(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
            OneBlockCommand.register(event.getDispatcher());
        });
        // This runs after every listener above is registered, with false as its flag.
        OneBlockMod.commonInit(false);
    }
}
