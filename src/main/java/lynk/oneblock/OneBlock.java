/*
 * Common Fabric entry point that, when the mod loads, initializes the server reference and then
 * registers a chunk generator, data packs, commands, a debug ticker and events.
 */
package lynk.oneblock;

import lynk.oneblock.server.Events;
import lynk.oneblock.server.ServerDebugTicker;
import lynk.oneblock.server.ServerReference;
import lynk.oneblock.util.Registers;

import net.fabricmc.api.ModInitializer;

public class OneBlock implements ModInitializer {
	public static final String MOD_ID = "oneblock";
	public static final String MODRINTH_SLUG = "theoneblock";
	/**
	 * Evaluates to "oneblock: ", a prefix for messages.
	 */
	public static final String MOD_SAYS = MOD_ID + ": ";

	@Override
	public void onInitialize() {
		ServerReference.init();
		Registers.RegisterChunkGenerator();
		Registers.RegisterDataPacks();
		Registers.RegisterCommands();
		ServerDebugTicker.register();
		Events.register();
	}
}
