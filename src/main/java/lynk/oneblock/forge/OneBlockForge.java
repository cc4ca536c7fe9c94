package lynk.oneblock.forge;

import lynk.oneblock.OneBlockMod;
import lynk.oneblock.commands.OneBlockCommand;
import lynk.oneblock.config.AdminCommand;
import lynk.oneblock.server.ServerDebugTicker;
import lynk.oneblock.server.ServerReference;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge mod entry point for oneblock.
 *
 * <p>Registers deferred worldgen objects, forwards server lifecycle events to
 * {@link ServerReference} and {@link ServerDebugTicker}, and triggers common
 * initialization via {@link OneBlockMod#commonInit}.</p>
 */
@Mod("oneblock")
public class OneBlockForge {

    public OneBlockForge() {
        var modBusGroup = FMLJavaModLoadingContext.get().getModBusGroup();

        // Register deferred registry objects (chunk generator + biome source codecs)
        ForgeRegistries.register(modBusGroup);

        // Register event listeners on the MinecraftForge event bus
        MinecraftForge.EVENT_BUS.register(this);
        // This covers ForgeEvents' static handlers. The line above covers only this instance's
        // handlers.
        ForgeEvents.register();
        OneBlockMod.commonInit(false);
    }

    @SubscribeEvent
    private void onServerStarted(ServerStartedEvent event) {
        // ServerReference holds the server from the started event until the stopped event below.
        ServerReference.set(event.getServer());
    }

    @SubscribeEvent
    private void onServerStopped(ServerStoppedEvent event) {
        ServerReference.clear();
    }

    @SubscribeEvent
    private void onServerTick(TickEvent.ServerTickEvent.Post event) {
        ServerDebugTicker.onTick(event.server());
    }

    @SubscribeEvent
    private void onRegisterCommands(RegisterCommandsEvent event) {
        AdminCommand.onRegister(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        // Both command trees are added to the same dispatcher on every command registration.
        OneBlockCommand.register(event.getDispatcher());
    }
}
