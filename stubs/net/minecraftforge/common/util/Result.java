// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.common.util;

public enum Result { DENY, DEFAULT, ALLOW }
