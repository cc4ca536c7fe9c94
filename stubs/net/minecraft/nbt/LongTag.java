// Stand-in for the game's NBT classes: only the members this mod and the game stand-in call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public Number box() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public LongTag copy() { return this; }
    @Override public String toString() { return value + "L"; }
}
