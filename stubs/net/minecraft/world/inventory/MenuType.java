// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.inventory;

public record MenuType<T extends AbstractContainerMenu>(int rows) {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>(3);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(6);
}
