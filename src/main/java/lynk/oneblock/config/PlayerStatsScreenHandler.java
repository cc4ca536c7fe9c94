/*
 * Builds a read-only leaderboard in a chest-style menu. refreshDisplay gathers every player with
 * saved stats, ranks them by break count and writes one head per player into the 54-slot
 * container. It also puts page buttons and a summary book on the bottom row. The constructor fills
 * the container once and lays out 54 display slots, followed by the viewer's 36 inventory slots.
 * clicked changes currentPage and rebuilds, and broadcastChanges rebuilds on every 20th call so
 * live values stay current. currentPage and tickCounter belong to this menu, and the container is
 * cleared on every rebuild and again when the menu closes.
 */
package lynk.oneblock.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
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
import net.minecraft.world.level.Level;

/**
 * Player stats screen handler - shows all players with pagination and live stats
 * 
 * Features:
 * - Shows 45 players per page
 * - Navigation buttons to flip pages
 * - Real-time updates for online players
 * - Shows live stats for online players when the viewer is an operator
 */
public class PlayerStatsScreenHandler extends AbstractContainerMenu {
    /**
     * Backing store for the 54 display slots; every rebuild clears it and rewrites it from saved
     * state.
     */
    private final CompatContainer inventory;
    private final MinecraftServer server;
    /**
     * The player who opened the menu; its gamemaster permission, checked on each rebuild, decides
     * whether online entries also show live stats.
     */
    private final Player viewer;
    /**
     * Zero-based page index; clicks change it, and refreshDisplay pulls it back into range when it
     * points past the last page.
     */
    private int currentPage = 0;
    /**
     * Counts broadcastChanges calls since the last rebuild.
     */
    private int tickCounter = 0;
    
    private static final int PLAYERS_PER_PAGE = 45; // 5 rows of 9
    private static final int REFRESH_INTERVAL = 20; // Update every second (20 ticks)
    
    /**
     * Slot order matters: indices 0-53 are the display grid, which clicked compares against 45 and
     * 53, and the viewer's main inventory and hotbar follow from index 54.
     */
    public PlayerStatsScreenHandler(int syncId, Inventory playerInventory, MinecraftServer serverInstance) {
        super(MenuType.GENERIC_9x6, syncId); // 54 slots
        this.server = serverInstance;
        this.viewer = playerInventory.player;
        this.inventory = new CompatContainer(54);
        
        // Initial stats display
        refreshDisplay();
        
        // Add player stats slots (54 slots = 6 rows)
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int index = col + row * 9;
                // Use a slot wrapper that prevents item insertion
                this.addSlot(new Slot(this.inventory, index, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
                        return false; // Prevent placing items in player heads
                    }
                });
            }
        }
        
        // Add player inventory slots
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 are the three main rows; indices 0-8, the hotbar,
                // are added below them.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        
        // Add player hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 198));
        }
    }
    
    /**
     * Rebuilds everything from scratch on each call, so a player who joins, leaves or gains breaks
     * moves to the right rank at the next refresh.
     */
    private void refreshDisplay() {
        inventory.clear();
        
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(this.server);
        List<PlayerStats> allPlayers = new ArrayList<>();
        
        // Add online players (with full stats from saved data)
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            // Online players without a saved stats record are left out entirely.
            StateSaverAndLoader.PlayerStats fullStats = state.getStats(uuid);
            
            if (fullStats != null) {
                // Online rows take their break count from the stats record, while offline rows use
                // the value in the breaks map.
                allPlayers.add(new PlayerStats(
                    player.getName().getString(),
                    uuid,
                    fullStats.totalOneBlockBreaks,
                    true,
                    fullStats
                ));
            }
        }
        
        // Add offline players (from saved data)
        for (Map.Entry<UUID, Long> entry : state.getAllPlayerBreaks().entrySet()) {
            UUID uuid = entry.getKey();
            // Skips anyone currently online so no player appears twice; offline entries also need
            // a stored, non-empty name and a stats record.
            if (this.server.getPlayerList().getPlayer(uuid) == null) {
                String name = state.getPlayerName(uuid);
                StateSaverAndLoader.PlayerStats fullStats = state.getStats(uuid);
                
                if (name != null && !name.isEmpty() && fullStats != null) {
                    allPlayers.add(new PlayerStats(
                        name,
                        uuid,
                        entry.getValue(),
                        false,
                        fullStats
                    ));
                }
            }
        }
        
        // Sort by breaks (highest first)
        allPlayers.sort((a, b) -> Long.compare(b.breaks, a.breaks));
        
        // Calculate pagination
        int totalPlayers = allPlayers.size();
        // List.sort is stable, so players with equal breaks keep their insertion order, online
        // ones first. There is at least one page even with no players, and 100 players give
        // ceil(100 / 45) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(totalPlayers / (double) PLAYERS_PER_PAGE));
        
        // Ensure current page is valid
        if (currentPage >= totalPages) {
            // Pulls the page back after a next click past the end or after players drop off; for
            // example, index 3 with only 2 pages becomes index 1.
            currentPage = Math.max(0, totalPages - 1);
        }
        
        // Display players for current page
        int startIndex = currentPage * PLAYERS_PER_PAGE;
        // With 100 players, page index 2 covers list indices 90 to 99, filling slots 0-9 and
        // leaving 10-44 empty.
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, totalPlayers);
        
        int slotIndex = 0;
        // Only a server-side viewer with gamemaster permission counts as an operator; any other
        // viewer sees saved stats only.
        boolean isOp = viewer instanceof ServerPlayer serverPlayer && 
                       serverPlayer.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        
        for (int i = startIndex; i < endIndex && slotIndex < PLAYERS_PER_PAGE; i++, slotIndex++) {
            PlayerStats stats = allPlayers.get(i);
            // Rank is the position in the full sorted list, so the first head on page two is #46.
            inventory.setStack(slotIndex, createPlayerStatsItem(i + 1, stats, isOp));
        }
        
        // Add navigation buttons at bottom
        // Previous page button (slot 45)
        if (currentPage > 0) {
            // currentPage is shown directly because it equals the one-based number of the previous
            // page.
            inventory.setStack(45, createActionItem(Items.ARROW,
                "§a§l← Previous Page",
                List.of("§7Page " + currentPage + " of " + totalPages)));
        }
        
        // Info button in center (slot 49 - bottom row, center)
        inventory.setStack(49, createInfoItem(Items.BOOK,
            "§b§lPlayer Statistics",
            List.of(
                "§7Total Players: §e" + totalPlayers,
                "§7Page: §e" + (currentPage + 1) + "§7/§e" + totalPages,
                "§7Global Breaks: §e" + state.getTotalBreaksAllPlayers()
            )));
        
        // Next page button (slot 53)
        if (currentPage < totalPages - 1) {
            // currentPage + 2 is the one-based number of the next page.
            inventory.setStack(53, createActionItem(Items.ARROW,
                "§a§lNext Page →",
                List.of("§7Page " + (currentPage + 2) + " of " + totalPages)));
        }
    }
    
    private ItemStack createPlayerStatsItem(int rank, PlayerStats stats, boolean showFullStats) {
        // Online players get a player head, offline ones a skeleton skull.
        ItemStack head = new ItemStack(stats.online ? Items.PLAYER_HEAD : Items.SKELETON_SKULL);
        
        // Set name with rank color
        String color = "§7"; // Gray for >3
        if (rank == 1) color = "§6"; // Gold for #1
        else if (rank == 2) color = "§e"; // Yellow for #2
        else if (rank == 3) color = "§c"; // Red for #3
        
        head.set(DataComponents.CUSTOM_NAME, Component.literal(color + "#" + rank + " " + stats.name));
        
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("§7Blocks Broken: §b" + formatNumber(stats.breaks)));
        lore.add(Component.literal("§7Status: " + (stats.online ? "§aOnline" : "§8Offline")));
        
        // If the viewer is an operator and the player is online, show live player stats
        if (showFullStats && stats.online) {
            // Looked up again because the player may have left since the list was built; if they
            // are gone, the live block is skipped.
            ServerPlayer onlinePlayer = this.server.getPlayerList().getPlayer(stats.uuid);
            if (onlinePlayer != null) {
                lore.add(Component.literal(""));
                lore.add(Component.literal("§6§l[OP] Live Stats:"));
                lore.add(Component.literal("§7Position: §f" + 
                    (int)onlinePlayer.getX() + ", " + 
                    (int)onlinePlayer.getY() + ", " + 
                    (int)onlinePlayer.getZ()));
                
                // Dimension
                String dimension = "Overworld";
                // Any dimension other than the Nether or the End, custom ones included, is
                // labelled Overworld.
                if (onlinePlayer.level().dimension() == Level.NETHER) {
                    dimension = "Nether";
                } else if (onlinePlayer.level().dimension() == Level.END) {
                    dimension = "End";
                }
                lore.add(Component.literal("§7Dimension: §f" + dimension));
                
                // Health & Food
                lore.add(Component.literal("§7Health: §c" + 
                    String.format("%.1f", onlinePlayer.getHealth()) + 
                    "§7/§c" + String.format("%.1f", onlinePlayer.getMaxHealth())));
                lore.add(Component.literal("§7Food: §6" + 
                    onlinePlayer.getFoodData().getFoodLevel() + "§7/§620"));
                
                // Experience
                lore.add(Component.literal("§7XP Level: §a" + onlinePlayer.experienceLevel));
                
                // Game Mode
                String gameMode = onlinePlayer.gameMode().getName();
                // Capitalises the first letter of the mode name, so survival becomes Survival.
                lore.add(Component.literal("§7Gamemode: §b" + 
                    gameMode.substring(0, 1).toUpperCase() + gameMode.substring(1)));
            }
        }
        
        lore.add(Component.literal(""));
        
        // Show saved stats data
        if (stats.fullStats != null) {
            StateSaverAndLoader.PlayerStats fullStats = stats.fullStats;
            
            // OneBlock position
            if (fullStats.oneBlockPos != null) {
                lore.add(Component.literal("§7One Block: §f" + 
                    fullStats.oneBlockPos.getX() + ", " + 
                    fullStats.oneBlockPos.getY() + ", " + 
                    fullStats.oneBlockPos.getZ()));
            }
            
            // Mob spawn progress
            if (fullStats.mobSpawnSet) {
                lore.add(Component.literal("§7Next Wave: §f" + fullStats.breaksTillSpawn + " breaks"));
            }
            
            // Pending mobs
            if (fullStats.pendingMobCount > 0) {
                lore.add(Component.literal("§7Pending Mobs: §f" + fullStats.pendingMobCount));
            }
            
            // Dimension visits
            lore.add(Component.literal(""));
            lore.add(Component.literal("§7Dimensions:"));
            // Visit flags are read from the server state, not from the stored stats record.
            boolean visitedNether = StateSaverAndLoader.getServerState(this.server).hasVisitedNether(stats.uuid);
            boolean visitedEnd = StateSaverAndLoader.getServerState(this.server).hasVisitedEnd(stats.uuid);
            lore.add(Component.literal("  §7Nether: " + (visitedNether ? "§a✓" : "§c✗")));
            lore.add(Component.literal("  §7End: " + (visitedEnd ? "§a✓" : "§c✗")));
            
            // Island status
            if (fullStats.islandGenerated) {
                lore.add(Component.literal(""));
                lore.add(Component.literal("§7Island Generated: §a✓"));
            }
        }
        
        head.set(DataComponents.LORE, new ItemLore(lore));
        
        // Add enchantment glint for top 3
        if (rank <= 3) {
            // The glint marks ranks 1 to 3, which only appear on the first page.
            head.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        
        return head;
    }
    
    private ItemStack createActionItem(Item item, String name, List<String> loreText) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        
        List<Component> lore = new ArrayList<>();
        for (String line : loreText) {
            lore.add(Component.literal(line));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        
        return stack;
    }
    
    private ItemStack createInfoItem(Item item, String name, List<String> loreText) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        
        List<Component> lore = new ArrayList<>();
        for (String line : loreText) {
            lore.add(Component.literal(line));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // Unlike the page buttons, the info book always glows.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        
        return stack;
    }
    
    /**
     * Thousands and millions get one decimal place: 1500 gives "1.5K" and 2340000 gives "2.3M".
     * Values below 1000 stay plain. From 999,950 the count already rounds to "1.0M".
     */
    private String formatNumber(long number) {
        if (number >= 999_950) {
            return String.format("%.1fM", number / 1_000_000.0);
        } else if (number >= 1_000) {
            return String.format("%.1fK", number / 1_000.0);
        }
        return String.valueOf(number);
    }
    
    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player player) {
        // The superclass is never called, so no click moves items in any slot, the viewer's own
        // inventory included; only the two navigation cells react.
        if (slotIndex >= 0 && slotIndex < this.slots.size()) {
            // Check if clicked on previous page button (slot 45)
            if (slotIndex == 45 && currentPage > 0) {
                currentPage--;
                refreshDisplay();
                return;
            }
            
            // Check if clicked on next page button (slot 53)
            if (slotIndex == 53) {
                // There is no upper bound here; refreshDisplay clamps the page when no next page
                // exists.
                currentPage++;
                refreshDisplay();
                return;
            }
        }
    }
    
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
    
    @Override
    public void broadcastChanges() {
        // The superclass sends slot changes first, so content rebuilt here reaches the client on
        // the following call.
        super.broadcastChanges();
        
        // Update display periodically for real-time stats
        this.tickCounter++;
        // Rebuilds on every 20th call and restarts the count.
        if (this.tickCounter >= REFRESH_INTERVAL) {
            this.tickCounter = 0;
            refreshDisplay();
        }
    }
    
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Empties the display container once the menu is closed.
        inventory.clear();
    }
    
    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-clicks transfer nothing.
        return ItemStack.EMPTY;
    }
    
    /**
     * Compatibility container wrapper for SimpleContainer
     */
    private static class CompatContainer extends SimpleContainer {
        CompatContainer(int size) {
            super(size);
        }
        
        void setStack(int slot, ItemStack stack) {
            this.setItem(slot, stack);
        }
        
        void clear() {
            this.clearContent();
        }
    }
    
    /**
     * One leaderboard row captured when the list is built; online and fullStats keep the values
     * they had at that moment.
     */
    private static class PlayerStats {
        final String name;
        final UUID uuid;
        final long breaks;
        final boolean online;
        final StateSaverAndLoader.PlayerStats fullStats;
        
        PlayerStats(String name, UUID uuid, long breaks, boolean online, StateSaverAndLoader.PlayerStats fullStats) {
            this.name = name;
            this.uuid = uuid;
            this.breaks = breaks;
            this.online = online;
            this.fullStats = fullStats;
        }
    }
}
