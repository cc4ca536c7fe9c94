// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Only named by chunk generator methods; the stand-in generates no structures. */
public class StructureTemplateManager {}
