// Stand-in for the game's NBT classes: only the members this mod and the game stand-in call.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
