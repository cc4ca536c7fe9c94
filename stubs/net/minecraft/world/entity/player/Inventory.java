// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** 36 slots: 0 to 8 are the hotbar, slot 0 is held. */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public ItemStack getSelectedItem() { return getItem(0); }

    /** Puts the stack in the first empty slot; false when none is free. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack);
                return true;
            }
        }
        return false;
    }
}
