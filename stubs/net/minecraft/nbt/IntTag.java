// Stand-in for the game's NBT classes: only the members this mod and the game stand-in call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Number box() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public IntTag copy() { return this; }
    @Override public String toString() { return value + ""; }
}
