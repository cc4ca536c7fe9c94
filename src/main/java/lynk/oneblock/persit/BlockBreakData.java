/*
 * Empty SavedData subclass that declares no fields or methods.
 */
package lynk.oneblock.persit;

import net.minecraft.world.level.saveddata.SavedData;

public class BlockBreakData extends SavedData {

}
