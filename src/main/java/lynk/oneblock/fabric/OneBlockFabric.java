/*
 * Mod entry point that tracks the running server, adds a debug tick listener, registers the admin
 * and OneBlock commands, subscribes the gameplay event handlers, and finally runs common setup.
 */
package lynk.oneblock.fabric;

import lynk.oneblock.OneBlockMod;
import lynk.oneblock.commands.OneBlockCommand;
import lynk.oneblock.config.AdminCommand;
import lynk.oneblock.server.ServerDebugTicker;
import lynk.oneblock.server.ServerReference;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class OneBlockFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // These two callbacks keep ServerReference set only between server start and server stop.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> ServerReference.set(s));
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> ServerReference.clear());
        // Registered before FabricEvents.register, so it runs ahead of the gameplay tick listener
        // on each tick.
        ServerTickEvents.END_SERVER_TICK.register(ServerDebugTicker::onTick);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            AdminCommand.onRegister(dispatcher, registryAccess, env);
            OneBlockCommand.register(dispatcher);
        });

        FabricEvents.register();
        OneBlockMod.commonInit();
    }
}
