// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    void clearContent();

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return net.minecraft.world.item.ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) setItem(slot, net.minecraft.world.item.ItemStack.EMPTY);
        setChanged();
        return taken;
    }
    /**
     * Stub defaults: setChanged does nothing and stillValid is always true; in the game, each
     * container implements both.
     */
    default void setChanged() {}
    default boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }
}
