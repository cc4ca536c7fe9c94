/*
 * Builds the mod's guide as a written book item and puts it in a player's hands. createGuidebook
 * assembles thirteen fixed pages in order, with pages 3 and 6 filled from the server's saved
 * OneBlock config, and wraps them in a WrittenBookContent component. giveGuidebook first looks for
 * an existing copy through isGuidebookStack and rebuilds it in place, otherwise it inserts a new
 * copy or drops it. Creation and recognition share BOOK_TITLE, so changing that value stops books
 * already handed out from being found and replaced.
 */
package lynk.oneblock.util;

import java.util.ArrayList;
import java.util.List;

import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Creates and manages the OneBlock Guidebook.
 * Provides a comprehensive guide for new players.
 */
public class GuidebookUtil {
    
    /**
     * Written into each book as its title and also the only value isGuidebookStack compares
     * against.
     */
    private static final String BOOK_TITLE = "OneBlock Guide";
    private static final String BOOK_AUTHOR = "OneBlock Mod";
    
    /**
     * Creates a guidebook for the player with information about OneBlock mechanics.
     */
    public static ItemStack createGuidebook(ServerPlayer player) {
        // Read once per call, so the numbers on pages 3 and 6 are the config values at the moment
        // the book is built; a copy already held only shows newer values after giveGuidebook
        // rebuilds it.
        OneBlockConfig config = StateSaverAndLoader.getServerState(player.level().getServer()).getConfig();
        
        // List order is page order in the book; every entry comes from page(), and pages 3 and 6
        // splice config numbers into their text.
        List<Filterable<Component>> pages = new ArrayList<>();
        
        // Page 1: Welcome
        pages.add(page("§l§nWelcome to OneBlock!§r\n\n" +
            "You start on a single block floating in the void. " +
            "Break it, and it respawns as something new!\n\n" +
            "§7Your goal:§r Survive, progress, and build your island from nothing.\n\n" +
            "§7Tip:§r Don't fall off!"));
        
        // Page 2: Basic Mechanics
        pages.add(page("§l§nBasic Mechanics§r\n\n" +
            "§7The OneBlock:§r\n" +
            "• Breaks → Respawns instantly\n" +
            "• Changes to random blocks\n" +
            "• Tracks your progress\n\n" +
            "§7Building:§r\n" +
            "Place blocks around to expand your island!"));
        
        // Page 3: Block Progression
        pages.add(page("§l§nBlock Progression§r\n\n" +
            "Blocks are §lrandom§r based on:\n\n" +
            "§7Break Count:§r Better pool as you progress\n\n" +
            "Early: Dirt, wood, stone\n" +
            "Mid: Ores, rare blocks\n" +
            "Late: Diamonds, netherite\n\n" +
            "§7Full pool at §e" + config.getProgressionCap() + "§7 breaks§r"));
        
        // Page 4: Mob Waves
        pages.add(page("§l§nMob Waves§r\n\n" +
            "§7Enemy Waves:§r\n" +
            "Hostile mobs spawn periodically. Watch for warnings!\n\n" +
            "§7Friendly Waves:§r\n" +
            "Animals spawn to help you build farms.\n\n" +
            "§7Aquatic Waves:§r\n" +
            "Build a 3×3 water pool beneath for fish & dolphins!"));
        
        // Page 5: Drops & Items
        pages.add(page("§l§nResource Drops§r\n\n" +
            "The OneBlock drops:\n" +
            "• §7Blocks§r for building\n" +
            "• §eItems§r and tools\n" +
            "• §bChests§r with loot\n" +
            "• §dRare spawners§r\n\n" +
            "§7Gravity blocks & plants need\n" +
            "a block beneath to place safely!"));
        
        // Page 6: Drop Chances
        pages.add(page(String.format(
            "§l§nChances Per Break§r\n\n" +
            "• Enemy Wave: §c1/%d§r\n" +
            "• Friendly Wave: §a1/%d§r\n" +
            "• Item Drop: §e1/%d§r\n" +
            "• Water Bucket: §b1/%d§r\n" +
            "• Lava Bucket: §61/%d§r\n" +
            "• Portal Frame§7*§r: §d1/%d§r\n\n" +
            "§7*After %d+ breaks§r",
            config.getEnemyWaveChance(),
            config.getFriendlyWaveChance(),
            config.getItemDropChance(),
            config.getWaterBucketChance(),
            config.getLavaBucketChance(),
            config.getEndPortalFrameChance(),
            config.getEndPortalFrameRequirement()
        )));
        
        // Page 7: Biome System
        pages.add(page("§l§nBiome System§r\n\n" +
            "§7Automatic Cycling:§r\n" +
            "Your biome changes as you progress.\n\n" +
            "§7Manual Change:§r\n" +
            "§b/setbiome <biome>§r\n\n" +
            "§7Voting (Multiplayer):§r\n" +
            "§b/votebiome <biome>§r"));
        
        // Page 8: Commands
        pages.add(page("§l§nUseful Commands§r\n\n" +
            "§b/oneblock version§r - Mod info\n" +
            "§b/oneblock guide§r - Get this book\n" +
            "§b/oneblock admin§r - Admin panel\n" +
            "§b/oneblock leaderboard§r - Stats\n" +
            "§b/setbiome <biome>§r - Change biome\n" +
            "§b/votebiome <biome>§r - Vote (MP)\n\n" +
            "§7(MP = Multiplayer only)§r"));
        
        // Page 9: Dimensions
        pages.add(page("§l§nNether & End§r\n\n" +
            "§7Building Portals:§r\n" +
            "Get obsidian & frames from the OneBlock!\n\n" +
            "§7The Nether:§r\n" +
            "Void world - bring blocks!\n\n" +
            "§7The End:§r\n" +
            "Void world - craft carefully!"));
        
        // Page 10: Multiplayer
        pages.add(page("§l§nMultiplayer Mode§r\n\n" +
            "§7Each player gets:§r\n" +
            "• Their own OneBlock\n" +
            "• Independent progress\n" +
            "• Personal island\n\n" +
            "§7Cooperation:§r\n" +
            "Visit others, trade resources, build together!"));
        
        // Page 11: Tips & Tricks
        pages.add(page("§l§nAdvanced Tips§r\n\n" +
            "§7Efficiency:§r\n" +
            "• Use Efficiency tools\n" +
            "• Build mob farms\n" +
            "• Automate with redstone\n\n" +
            "§7Safety:§r\n" +
            "• Build platforms below\n" +
            "• Light up your island\n" +
            "• Keep backup tools!"));
        
        // Page 12: Admin Features
        pages.add(page("§l§nServer Admin§r\n\n" +
            "§7For Server Operators:§r\n\n" +
            "§b/oneblock admin§r\n" +
            "Opens a GUI with:\n" +
            "• Wave spawn rates\n" +
            "• Drop chances\n" +
            "• Animal weights\n" +
            "• Visual effects\n" +
            "• And much more!\n\n" +
            "§7Customize everything!§r"));
        
        // Page 13: Final Page
        pages.add(page("§l§nFinal Tips§r\n\n" +
            "§71.§r Enjoy the journey!\n\n" +
            "§72.§r Experiment with farms\n\n" +
            "§73.§r Share with friends\n\n" +
            "§74.§r Check §b/oneblock version§r for updates\n\n" +
            "§e§lGood luck and have fun!§r"));
        
        // Create the book
        WrittenBookContent bookContent = new WrittenBookContent(
            Filterable.passThrough(BOOK_TITLE),
            BOOK_AUTHOR,
            0,
            pages,
            true
        );
        
        // The content above uses generation 0 and passes true as its last argument, marking the
        // pages as already resolved literal text.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Without this component the stack would be a plain written book, and isGuidebookStack
        // would reject it because it finds no content.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, bookContent);
        
        // A new stack is returned on each call, so callers may insert or drop it freely.
        return book;
    }
    
    /**
     * The § codes stay inside a literal component, and the client renders them as legacy
     * formatting.
     */
    private static Filterable<Component> page(String text) {
        // passThrough supplies the same text for the filtered and unfiltered views, so chat
        // filtering shows the page unchanged.
        return Filterable.passThrough(Component.literal(text));
    }
    
    /**
     * Gives a guidebook directly into the player's inventory, replacing any existing guidebook.
     * Respects inventory limits by dropping if inventory is full.
     */
    public static boolean giveGuidebook(ServerPlayer player) {
        // Walks every slot the inventory reports through getContainerSize, in index order, so the
        // lowest-index copy is the one found.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Only the first matching slot is rebuilt; any further copies in later slots are left
            // as they are.
            if (isGuidebookStack(stack)) {
                // Overwrites the old stack with a fresh build, which brings page 3 and page 6 up
                // to the current config.
                player.getInventory().setItem(i, createGuidebook(player));
                // Returns early so no second copy is added when one was already present.
                return true;
            }
        }

        // Reached only when no slot held a recognised guidebook.
        ItemStack guidebook = createGuidebook(player);
        // add returns false when the stack could not be placed.
        boolean added = player.getInventory().add(guidebook);
        
        // If inventory full, drop the item
        if (!added) {
            // Spawns the book as an item entity at the player, so it is never lost when the
            // inventory is full.
            player.spawnAtLocation(player.level(), guidebook);
        }
        
        // Both paths return true, so callers cannot tell an inserted book from a dropped one.
        return true;
    }

    /**
     * Recognition uses the item type and the title only. Any written book whose raw title equals
     * BOOK_TITLE matches, including one a player signed with that name.
     */
    public static boolean isGuidebookStack(ItemStack stack) {
        if (!stack.is(Items.WRITTEN_BOOK)) return false;
        // A written book stack can lack the content component, so the null check avoids calling
        // title() on null.
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) return false;
        // raw() is the unfiltered title, the same value that Filterable.passThrough(BOOK_TITLE)
        // stored.
        return BOOK_TITLE.equals(content.title().raw());
    }
}
