// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /**
     * Null here when no menu is open, where the game's player then holds its own inventory menu.
     */
    public AbstractContainerMenu containerMenu;
    private int nextContainerId;
    public int experienceLevel;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public NameAndId nameAndId() { return new NameAndId(getUUID(), name); }
    /** The stand-in's blocks need no tool to drop their loot. */
    public boolean hasCorrectToolForDrops(BlockState state) { return true; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    /** The stand-in player has only the main hand. */
    public ItemStack getItemInHand(InteractionHand hand) { return getMainHandItem(); }

    /** Opens the provider's menu as this player's open menu. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        // Ids keep counting up here, while the game's server player wraps its id back to 1 after
        // 100.
        int id = ++nextContainerId;
        AbstractContainerMenu menu = provider.createMenu(id, inventory, this);
        if (menu == null) return OptionalInt.empty();
        menu.setTitle(provider.getDisplayName());
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) menu.removed(this);
    }
}
