// Stand-in for the game's NBT classes: only the members this mod and the game stand-in call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number box() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public DoubleTag copy() { return this; }
    @Override public String toString() { return value + "d"; }
}
