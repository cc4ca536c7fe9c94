/*
 * Startup glue for the mod: commonInit optionally registers the chunk generator, then registers
 * data packs and the update check built from modInfo, and logs completion. Both init and the
 * no-argument commonInit take the generator path.
 */
package lynk.oneblock;

import codx.codxlib.api.CodxLib;
import codx.codxlib.api.ModInfo;
import codx.codxlib.api.UpdateChecker;

import lynk.oneblock.util.Registers;

/**
 * Shared OneBlock entry point.
 */
public class OneBlockMod {
    public static final String MOD_ID = "oneblock";
    public static final String MODRINTH_SLUG = "theoneblock";
    public static final String MOD_SAYS = "oneblock: ";

    public static ModInfo modInfo() {
        // The version is looked up through CodxLib by mod id on each call, so every call builds a
        // new ModInfo.
        return new ModInfo(MOD_ID, MODRINTH_SLUG, CodxLib.version(MOD_ID), "[OneBlock]");
    }

    /**
     * Shared startup that also registers the chunk generator.
     */
    public static void commonInit() {
        commonInit(true);
    }

    public static void commonInit(boolean registerChunkGenerator) {
        if (registerChunkGenerator) {
            Registers.RegisterChunkGenerator();
        }
        Registers.RegisterDataPacks();
        UpdateChecker.register(modInfo());
        System.out.println("[OneBlock] Common init complete.");
    }

    /** Backwards compatible shim — calls commonInit(). */
    @Deprecated
    public static void init() {
        commonInit();
    }
}
