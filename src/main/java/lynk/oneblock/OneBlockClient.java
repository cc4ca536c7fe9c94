/*
 * Client-side Fabric entry point, loaded only in the client environment; its initializer does
 * nothing.
 */
package lynk.oneblock;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class OneBlockClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
