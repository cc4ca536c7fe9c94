// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers() {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers();
}
