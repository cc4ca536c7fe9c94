/*
 * Server-side chest menu for an operator to browse the saved one-block player stats, open one
 * player's details, teleport to their saved position, or delete their one-block after a
 * confirmation step. The view field picks which of three renderers fills the 54-slot container.
 * The clicked method routes each top-grid click to the matching handler, which changes view,
 * currentPage or selectedUuid and then calls refreshDisplay to redraw from fresh state. Stats are
 * reread from StateSaverAndLoader on every render and click, so the only per-page state held here
 * is the slotUuids mapping. Whether the menu stays open is decided by stillValid.
 */
package lynk.oneblock.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.server.GameplayHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Admin roster for one-block players: a paginated list of every registered player, a per-player
 * detail view, and teleport/delete actions. Uses a chest-style menu whose top five rows hold the
 * roster or player details and whose bottom row holds navigation and action buttons.
 */
public class PlayerManageScreenHandler extends AbstractContainerMenu {

    /**
     * Any view value other than VIEW_DETAIL or VIEW_CONFIRM falls into the default branches, which
     * render and handle the list.
     */
    private static final int VIEW_LIST = 0;
    private static final int VIEW_DETAIL = 1;
    private static final int VIEW_CONFIRM = 2;
    /**
     * 45 is the top five rows of nine slots; indices 45 to 53 form the bottom button row.
     */
    private static final int PER_PAGE = 45;

    private final Container inventory;
    private final ServerPlayer player;
    private final MinecraftServer server;
    private int view = VIEW_LIST;
    private int currentPage = 0;
    private UUID selectedUuid = null;
    /**
     * Maps a list slot index to the player UUID shown there on the current page. A null entry
     * means that slot holds no player.
     */
    private final UUID[] slotUuids = new UUID[PER_PAGE];

    public PlayerManageScreenHandler(int syncId, Inventory playerInventory, ServerPlayer player) {
        super(MenuType.GENERIC_9x6, syncId);
        this.player = player;
        this.server = player.level().getServer();
        // 54 slots is six rows of nine, matching the GENERIC_9x6 menu type.
        this.inventory = new SimpleContainer(54);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots take container indices 0 to 53, 18 pixels apart. mayPlace returning
                // false stops players from inserting items into the display grid.
                this.addSlot(new Slot(this.inventory, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }
        // Main inventory rows use player-inventory indices 9 to 35. For example, row 2, column 8
        // gives 8 + 18 + 9 = 35.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        // Hotbar slots use player-inventory indices 0 to 8, drawn on their own row below the main
        // inventory.
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 198));
        }

        refreshDisplay();
    }

    /** Every registered player, busiest first. */
    private List<Map.Entry<UUID, StateSaverAndLoader.PlayerStats>> sortedEntries() {
        // With no server, this returns an empty list, which showList renders as the "no registered
        // players" notice.
        if (server == null) return List.of();
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        List<Map.Entry<UUID, StateSaverAndLoader.PlayerStats>> entries =
                new ArrayList<>(state.getAllPlayerStats().entrySet());
        // Sorts descending by totalOneBlockBreaks. List.sort is stable, so players with equal
        // counts keep the map's iteration order.
        entries.sort(Comparator.<Map.Entry<UUID, StateSaverAndLoader.PlayerStats>>comparingLong(
                e -> e.getValue().totalOneBlockBreaks).reversed());
        return entries;
    }

    /**
     * Both the items and the UUID mapping are wiped before redrawing, so no stale button or player
     * from a previous page or view can be clicked.
     */
    public void refreshDisplay() {
        inventory.clearContent();
        for (int i = 0; i < slotUuids.length; i++) slotUuids[i] = null;
        switch (view) {
            case VIEW_DETAIL -> showDetail();
            case VIEW_CONFIRM -> showConfirm();
            default -> showList();
        }
    }

    private void showList() {
        List<Map.Entry<UUID, StateSaverAndLoader.PlayerStats>> entries = sortedEntries();

        if (entries.isEmpty()) {
            inventory.setItem(22, createInfo(Items.BARRIER, "§7No registered players yet",
                    List.of("§8Player data appears once players have joined.")));
        } else {
            // Ceiling division. For example, 46 players gives (46 + 44) / 45 = 2 pages.
            int pageCount = Math.max(1, (entries.size() + PER_PAGE - 1) / PER_PAGE);
            // Clamps the page when the roster has shrunk or Next was clicked on the last page.
            // handleListClick increments without a bound, so a page index of 2 with only 2 pages
            // is pulled back to 1 here.
            if (currentPage >= pageCount) currentPage = pageCount - 1;
            // Page 1 covers entries 45 to 89. end stops early on a partial last page.
            int start = currentPage * PER_PAGE;
            int end = Math.min(entries.size(), start + PER_PAGE);
            // Each page's entries fill slots 0 upward in sorted order, and slotUuids records each
            // one for the click handler.
            int slot = 0;
            for (int i = start; i < end; i++) {
                java.util.Map.Entry<UUID, StateSaverAndLoader.PlayerStats> e = entries.get(i);
                UUID uuid = e.getKey();
                StateSaverAndLoader.PlayerStats st = e.getValue();
                slotUuids[slot] = uuid;
                inventory.setItem(slot, createPlayerItem(uuid, st, listLore(uuid, st)));
                slot++;
            }
            // Slot 49 is the centre of the bottom row.
            inventory.setItem(49, createInfo(Items.MAP, "§b§lManage Players", List.of(
                    "§7Page §e" + (currentPage + 1) + "§7/§e" + pageCount,
                    "§7Players: §e" + entries.size()
            )));
            // The arrows are drawn only when a page exists in that direction. The click handler
            // still reacts to the empty slots 47 and 51.
            if (currentPage > 0)
                inventory.setItem(47, createAction(Items.ARROW, "§a§l← Previous", List.of("§7Previous page")));
            if (currentPage < pageCount - 1)
                inventory.setItem(51, createAction(Items.ARROW, "§a§lNext →", List.of("§7Next page")));
        }

        // Close is drawn even when the roster is empty.
        inventory.setItem(53, createAction(Items.OAK_DOOR, "§c§lClose", List.of("§7Close this menu")));
    }

    private void showDetail() {
        // Falls back to the list when nothing is selected or the player's stats entry is gone. It
        // also resets view, so the next click is routed to handleListClick.
        if (selectedUuid == null || server == null) { view = VIEW_LIST; showList(); return; }
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        StateSaverAndLoader.PlayerStats st = state.getAllPlayerStats().get(selectedUuid);
        if (st == null) { view = VIEW_LIST; showList(); return; }
        resolveName(selectedUuid, st);
        BlockPos pos = st.oneBlockPos;

        inventory.setItem(4, createPlayerItem(selectedUuid, st, detailLore(selectedUuid, st)));

        // The click handler rechecks oneBlockPos, so the info variant in slot 20 does nothing when
        // clicked.
        if (pos != null) {
            inventory.setItem(20, createAction(Items.ENDER_PEARL, "§bTeleport to OneBlock",
                    List.of("§7Warp to §b" + "(" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")")));
        } else {
            inventory.setItem(20, createInfo(Items.ENDER_PEARL, "§8No OneBlock location",
                    List.of("§7This player has no saved OneBlock.")));
        }

        inventory.setItem(24, createAction(Items.TNT, "§c§lDelete OneBlock",
                List.of("§7Permanently remove this OneBlock", "§7so it no longer respawns.")));

        inventory.setItem(49, createAction(Items.ARROW, "§a« Back to list", List.of("§7Return to the player list")));
    }

    private void showConfirm() {
        // Unlike showDetail, a missing stats entry does not abort here. The title just uses
        // "player" as the name.
        if (selectedUuid == null || server == null) { view = VIEW_LIST; showList(); return; }
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        StateSaverAndLoader.PlayerStats st = state.getAllPlayerStats().get(selectedUuid);
        String name = st != null ? resolveName(selectedUuid, st) : "player";

        inventory.setItem(4, createInfo(Items.PAPER, "§c§lDelete " + name + "'s OneBlock?",
                List.of("§7Removes their saved data so the", "§7OneBlock stops respawning and loses",
                        "§7its protection, and clears the block", "§7if the area is loaded.", "",
                        "§8They get a fresh island if they rejoin.")));

        inventory.setItem(29, createAction(Items.LIME_WOOL, "§a§lConfirm Delete",
                List.of("§7Permanently delete this OneBlock")));
        inventory.setItem(33, createAction(Items.RED_WOOL, "§c§lCancel", List.of("§7Keep the OneBlock")));
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player clicker) {
        // Clicks outside the 54 menu slots, or by a non-server player, get default handling. Every
        // top-grid click is consumed here and never reaches super, so display items cannot be
        // picked up.
        if (slotIndex < 0 || slotIndex >= 54 || !(clicker instanceof ServerPlayer serverPlayer)) {
            super.clicked(slotIndex, button, actionType, clicker);
            return;
        }
        switch (view) {
            case VIEW_DETAIL -> handleDetailClick(slotIndex, serverPlayer);
            case VIEW_CONFIRM -> handleConfirmClick(slotIndex, serverPlayer);
            default -> handleListClick(slotIndex, serverPlayer);
        }
    }

    private void handleListClick(int slotIndex, ServerPlayer clicker) {
        if (slotIndex == 53) { clicker.closeContainer(); return; }
        if (slotIndex == 47) { if (currentPage > 0) { currentPage--; refreshDisplay(); } return; }
        // There is no upper bound here. showList clamps the page on redraw, so Next on the last
        // page just redraws the same page.
        if (slotIndex == 51) { currentPage++; refreshDisplay(); return; }
        // Empty slots and the bottom row have no UUID, so clicks there are ignored.
        if (slotIndex >= 0 && slotIndex < PER_PAGE && slotUuids[slotIndex] != null) {
            selectedUuid = slotUuids[slotIndex];
            view = VIEW_DETAIL;
            refreshDisplay();
        }
    }

    private void handleDetailClick(int slotIndex, ServerPlayer clicker) {
        switch (slotIndex) {
            case 20 -> { // Teleport
                // Stats are reread at click time rather than taken from the item shown. The menu
                // closes only after a position was found and the teleport was attempted.
                if (selectedUuid == null || server == null) return;
                StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
                StateSaverAndLoader.PlayerStats st = state.getAllPlayerStats().get(selectedUuid);
                if (st != null && st.oneBlockPos != null) {
                    teleportTo(clicker, st.oneBlockPos);
                    clicker.closeContainer();
                }
            }
            // Only switches to the confirmation view; nothing is deleted yet.
            case 24 -> { view = VIEW_CONFIRM; refreshDisplay(); }
            // currentPage is left unchanged, so Back returns to the page the player was picked
            // from.
            case 49 -> { view = VIEW_LIST; refreshDisplay(); }
            default -> {}
        }
    }

    private void handleConfirmClick(int slotIndex, ServerPlayer clicker) {
        if (slotIndex == 29) { // Confirm delete
            if (selectedUuid != null && server != null) {
                StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
                StateSaverAndLoader.PlayerStats st = state.getAllPlayerStats().get(selectedUuid);
                // The display name is captured before deletePlayerOneBlock runs.
                String name = st != null ? resolveName(selectedUuid, st) : "player";
                BlockPos removed = GameplayHooks.deletePlayerOneBlock(server, selectedUuid);
                // A null result is reported as nothing to delete. Otherwise the returned position
                // appears in the message.
                if (removed != null) {
                    clicker.sendSystemMessage(Component.literal("§a[OneBlock] §7Deleted §e" + name
                            + "§7's OneBlock at §b(" + removed.getX() + ", " + removed.getY() + ", "
                            + removed.getZ() + ")§7."));
                } else {
                    clicker.sendSystemMessage(Component.literal("§c[OneBlock] Nothing to delete for " + name + "."));
                }
            }
            // The selection is cleared and the list shown whether or not anything was deleted. If
            // the roster shrank, showList clamps the kept page.
            selectedUuid = null;
            view = VIEW_LIST;
            refreshDisplay();
        } else if (slotIndex == 33) { // Cancel
            // Cancel returns to the detail view of the same selected player.
            view = VIEW_DETAIL;
            refreshDisplay();
        }
    }

    // ---- Helpers -------------------------------------------------------------------------------

    private void teleportTo(ServerPlayer admin, BlockPos pos) {
        // The destination is always the overworld, using the saved coordinates.
        ServerLevel overworld = server != null ? server.overworld() : null;
        if (overworld == null) return;
        // Centres the player on the block and stands them on top. For example, (10, 64, -3)
        // becomes (10.5, 65, -2.5), with yaw and pitch zero.
        admin.teleportTo(overworld, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, Set.of(), 0f, 0f, false);
        admin.sendSystemMessage(Component.literal(
                "§e[OneBlock] §7Teleported to OneBlock at §b" + String.format("(%d, %d, %d)",
                        pos.getX(), pos.getY(), pos.getZ())));
    }

    /** Best-effort display name: online player name, else a short UUID stub. */
    private String resolveName(UUID uuid, StateSaverAndLoader.PlayerStats st) {
        if (server != null) {
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) return online.getName().getString();
        }
        // For offline players, falls back to the first eight characters of the UUID string, its
        // first hyphen-separated group.
        return uuid.toString().substring(0, 8);
    }

    private boolean isOnline(UUID uuid) {
        return server != null && server.getPlayerList().getPlayer(uuid) != null;
    }

    private static String posString(BlockPos pos) {
        // A missing position renders as a grey "none" instead of coordinates.
        return pos != null
                ? "§b(" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")"
                : "§7none";
    }

    private List<String> listLore(UUID uuid, StateSaverAndLoader.PlayerStats st) {
        return List.of("§7Breaks: §b" + st.totalOneBlockBreaks,
                "§7OneBlock: " + posString(st.oneBlockPos),
                isOnline(uuid) ? "§aOnline" : "§7Offline",
                "",
                "§eClick to manage »");
    }

    private List<String> detailLore(UUID uuid, StateSaverAndLoader.PlayerStats st) {
        return List.of("§7UUID: §8" + uuid,
                "§7Status: " + (isOnline(uuid) ? "§aOnline" : "§7Offline"),
                "§7Breaks: §b" + st.totalOneBlockBreaks,
                "§7OneBlock: " + posString(st.oneBlockPos),
                "§7Island built: " + (st.islandGenerated ? "§ayes" : "§7no"),
                "§7Visited Nether: " + (st.hasVisitedNether ? "§ayes" : "§7no"),
                "§7Visited End: " + (st.hasVisitedEnd ? "§ayes" : "§7no"));
    }

    /**
     * The head carries only a custom name and lore; no profile component is set on it.
     */
    private ItemStack createPlayerItem(UUID uuid, StateSaverAndLoader.PlayerStats st, List<String> lore) {
        return createInfo(Items.PLAYER_HEAD, "§e" + resolveName(uuid, st), lore);
    }

    private ItemStack createInfo(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> loreLines = new ArrayList<>();
        for (String line : lore) loreLines.add(Component.literal(line));
        stack.set(DataComponents.LORE, new ItemLore(loreLines));
        return stack;
    }

    /**
     * Builds exactly what createInfo builds. Click handling goes by slot index, never by the item
     * in the slot.
     */
    private ItemStack createAction(Item item, String name, List<String> lore) {
        return createInfo(item, name, lore);
    }

    /**
     * Returning EMPTY makes shift-clicks move nothing between the menu and the player inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // For the singleplayer host the menu stays open unconditionally. Otherwise it is
        // re-checked continuously, and it closes once the viewer lacks gamemaster permission or
        // isn't a server player.
        if (this.player != null && this.player.level().getServer() != null && this.player.level().getServer().isSingleplayerOwner(player.nameAndId())) {
            return true;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Needs gamemaster-level command permission; losing it while the menu is open closes
            // the menu.
            return serverPlayer.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        }
        return false;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Empties the display container once the viewer closes the menu.
        this.inventory.clearContent();
    }
}
