// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api.ui.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Builds a six-row chest menu: pages of buttons in slots 0–44 and a bottom row with reset (45),
 * previous page (47), page title (49), next page (51) and close (53).
 */
public final class PagedMenuBuilder {
    private static final int CHEST_SLOTS = 54, RESET = 45, PREVIOUS = 47, TITLE = 49, NEXT = 51, CLOSE = 53;

    private record Page(String name, Consumer<PageLayout> content) {}

    private final String title;
    private final List<Page> pages = new ArrayList<>();
    private Runnable onChange = () -> {};
    private Consumer<CodxMenuClick> reset;
    private Predicate<ServerPlayer> canUse = player -> true;

    PagedMenuBuilder(String title) {
        this.title = Objects.requireNonNull(title, "title");
    }

    /** Runs after every value a toggle, number control or the reset button changed. */
    public PagedMenuBuilder onChange(Runnable onChange) {
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        return this;
    }

    /** Adds a reset button (slot 45) running the handler. */
    public PagedMenuBuilder resetButton(Consumer<CodxMenuClick> reset) {
        this.reset = Objects.requireNonNull(reset, "reset");
        return this;
    }

    /** Who may open and click the menu; checked on open and on every click. */
    public PagedMenuBuilder canUse(Predicate<ServerPlayer> canUse) {
        this.canUse = Objects.requireNonNull(canUse, "canUse");
        return this;
    }

    /** Adds a page; its content is laid out when the menu opens. */
    public PagedMenuBuilder page(String name, Consumer<PageLayout> content) {
        pages.add(new Page(Objects.requireNonNull(name, "name"), Objects.requireNonNull(content, "content")));
        return this;
    }

    /** Lays out the pages and opens the menu on the first one, if the player may use it. */
    public void open(ServerPlayer player) {
        if (!canUse.test(player)) {
            player.sendSystemMessage(Component.literal("§cYou don't have permission to use this menu."));
            return;
        }
        List<String> names = new ArrayList<>();
        List<PageLayout> layouts = new ArrayList<>();
        for (Page page : pages) {
            PageLayout layout = new PageLayout();
            page.content().accept(layout);
            names.add(page.name());
            layouts.add(layout);
        }
        if (layouts.isEmpty()) {
            names.add("");
            layouts.add(new PageLayout());
        }
        Menu.Settings settings = new Menu.Settings(names, layouts, onChange, reset, canUse);
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new Menu(id, inventory, settings), Component.literal(title)));
    }

    /** The open chest: clicks run buttons and never move items. */
    private static final class Menu extends AbstractContainerMenu {
        record Settings(List<String> names, List<PageLayout> layouts, Runnable onChange,
                        Consumer<CodxMenuClick> reset, Predicate<ServerPlayer> canUse) {}

        private final SimpleContainer chest = new SimpleContainer(CHEST_SLOTS);
        private final Settings settings;
        private int page;

        Menu(int containerId, Inventory inventory, Settings settings) {
            super(MenuType.GENERIC_9x6, containerId);
            this.settings = settings;
            for (int i = 0; i < CHEST_SLOTS; i++) addSlot(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
            // the player's inventory below, as the game's chest menus lay it out: main rows, then the hotbar
            for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 139 + i / 9 * 18));
            for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 197));
            redraw();
        }

        @Override
        public void clicked(int slot, int button, ContainerInput input, Player player) {
            if (slot < 0 || slot >= CHEST_SLOTS || (button != 0 && button != 1)
                    || (input != ContainerInput.PICKUP && input != ContainerInput.QUICK_MOVE)
                    || !(player instanceof ServerPlayer viewer)) return;
            if (!settings.canUse().test(viewer)) {
                viewer.closeContainer();
                return;
            }
            CodxMenuClick click = new CodxMenuClick(viewer, button == 1, input == ContainerInput.QUICK_MOVE);
            if (slot < PageLayout.SLOTS) {
                CodxMenuButton target = settings.layouts().get(page).button(slot);
                if (target == null || target.onClick() == null) return;
                target.onClick().accept(click);
            } else {
                switch (slot) {
                    case RESET -> {
                        if (settings.reset() == null) return;
                        settings.reset().accept(click);
                        click.markChanged();
                    }
                    case PREVIOUS -> {
                        if (page == 0) return;
                        page--;
                    }
                    case NEXT -> {
                        if (page + 1 >= settings.layouts().size()) return;
                        page++;
                    }
                    case CLOSE -> {
                        viewer.closeContainer();
                        return;
                    }
                    default -> {
                        return;
                    }
                }
            }
            if (click.changed()) settings.onChange().run();
            // a handler that opened another menu or closed this one leaves it alone
            if (viewer.containerMenu == this) redraw();
        }

        private void redraw() {
            PageLayout layout = settings.layouts().get(page);
            for (int i = 0; i < PageLayout.SLOTS; i++) {
                CodxMenuButton button = layout.button(i);
                chest.setItem(i, button == null ? ItemStack.EMPTY : button.icon());
            }
            for (int i = PageLayout.SLOTS; i < CHEST_SLOTS; i++) chest.setItem(i, ItemStack.EMPTY);
            int count = settings.layouts().size();
            if (settings.reset() != null) {
                chest.setItem(RESET, PageLayout.stack(Items.TNT, "§c§lReset to Defaults", List.of("§7Puts every setting back to its default.")));
            }
            if (page > 0) {
                chest.setItem(PREVIOUS, PageLayout.stack(Items.ARROW, "§e« Previous Page", List.of("§7" + settings.names().get(page - 1))));
            }
            chest.setItem(TITLE, PageLayout.stack(Items.BOOK, "§6Page " + (page + 1) + "/" + count + ": §f" + settings.names().get(page), List.of()));
            if (page + 1 < count) {
                chest.setItem(NEXT, PageLayout.stack(Items.ARROW, "§eNext Page »", List.of("§7" + settings.names().get(page + 1))));
            }
            chest.setItem(CLOSE, PageLayout.stack(Items.BARRIER, "§cClose", List.of()));
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
