// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.datagen.v1;

/** Only handed to data generation runs, which the stand-in server does not make. */
public final class FabricDataGenerator {}
