package lynk.oneblock.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.datapack.NoIslandPackControl;
import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.events.FriendlySpawn;
import lynk.oneblock.events.MobSpawn;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.MiscUtil;
import lynk.oneblock.util.RandomBlockUtil;
import lynk.oneblock.util.RandomItemUtil;
import lynk.oneblock.util.VerboseLogger;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4208;
import net.minecraft.class_5217;
import net.minecraft.server.MinecraftServer;

/**
 * Registers every server-side OneBlock hook. The static maps below live only in memory for the
 * life of the process, so anything kept in them starts empty again after a restart.
 */
public final class Events {
  private static int tickCounter = 0;
  // Maps player UUID to their last seen biome name
  private static final Map<UUID, String> lastBiomeMap = new HashMap<>();
  // Guidebook update times per player: UUID -> last update tick
  private static final Map<UUID, Long> lastGuidebookUpdate = new HashMap<>();

  /**
   * Call this once. Fabric events append listeners, so a second call would register every hook
   * twice, and each OneBlock break would then be counted twice.
   */
  public static void register() {
    // Apply server.properties overrides early (before any world state is loaded)
    ServerLifecycleEvents.SERVER_STARTING.register(
        server -> {
          System.out.println("[OneBlock] SERVER_STARTING event fired!");
          // This runs before any world state is loaded, so the spacing override is in place when
          // StateSaverAndLoader first allocates island positions.
          applyServerPropertiesOverridesStatic();
        });

    ServerLifecycleEvents.SERVER_STARTED.register(
        server -> {
          // Only run if this is a OneBlock world (safety check)
          class_3218 overworld = server.method_30002();
          // An early return here also skips the pack refreshes and the stats migration, so none of
          // them touch a world that is not a OneBlock world.
          if (overworld == null || !lynk.oneblock.util.WorldTypeValidator.isOneBlockWorld(overworld)) {
            return;  // Skip initialization for non-OneBlock worlds
          }

          // Update check after world loads
          lynk.oneblock.util.UpdateChecker.checkNow(server);
          StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);

          // Refresh the multiplayer datapack
          MultiplayerPackControl.refresh(server);

          // Refresh the no-island pack
          NoIslandPackControl.refresh(server);

          // Refresh the void pack
          VoidPackControl.refresh(server);

          // Ensure verbose logger reflects current state
          VerboseLogger.updateState(server);

          // Migrate legacy per-player stats into global stats if needed
          state.migratePerPlayerIntoGlobalIfNeeded();
          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] Aggregated per-player stats into global stats (multiplayer pack disabled).");
        });

    ServerLifecycleEvents.SERVER_STOPPING.register(
        server -> {
          // Load the server state on shutdown.
          StateSaverAndLoader.getServerState(server);
        });

    // When a player joins, initialize and set up their OneBlock
    ServerPlayConnectionEvents.JOIN.register(
        (class_3244 handler, PacketSender sender, MinecraftServer server) -> {
          // The JOIN hook runs for every world type, so the OneBlock check below has to happen
          // before any state is created for this player.
          class_3222 player = handler.field_14140;

          // Check if this world should use OneBlock mechanics
          class_3218 world = server.method_30002();
          if (!lynk.oneblock.util.WorldTypeValidator.isOneBlockWorld(world)) {
            // Not a OneBlock world - skip OneBlock setup
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player "
                    + player.method_5477().getString()
                    + " joined non-OneBlock world - skipping OneBlock setup");
            return;
          }

          StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);

          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] Player " + player.method_5477().getString() + " joined the server");

          // Store player name
          state.setPlayerName(player.method_5667(), player.method_5477().getString());

          // Announce a legacy stats import if applicable
          state.announceLegacyImport(server);

          // Get or create OneBlock for this player
          class_2338 oneBlockPos = state.allocateOneBlockIfAbsent(player.method_5667());

          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] Player " + player.method_5477().getString() + " OneBlock position: " + oneBlockPos);

          // Get server overworld
          class_3218 overworld = server.method_30002();

          // Build island if it doesn't exist yet
          lynk.oneblock.util.IslandBuilder.buildIfMissing(overworld, oneBlockPos);

          // Failsafe: place a grass block if the OneBlock is missing
          class_2680 blockState = overworld.method_8320(oneBlockPos);
          // Only an air block is replaced, so whatever block is currently on the OneBlock is kept
          // across rejoins. The grass is recorded as the spot's last state, so the piston check
          // does not take it for a pushed-in block.
          if (blockState.method_26215()) {
            overworld.method_8501(oneBlockPos, class_2246.field_10219.method_9564());
            updateLastKnownOneBlockState(oneBlockPos, class_2246.field_10219.method_9564());
          }

          // Check if this is a first-time join
          boolean isFirstJoin = state.getPlayerBlockBreaks(player.method_5667()) == 0;

          if (isFirstJoin) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player " + player.method_5477().getString() + " is joining for the first time");
          }

          // Set this player's spawn point to their OneBlock if they have none
          boolean needsSpawn = player.method_67564() == null;

          // An existing spawn point, such as a bed, is never overwritten. Only players with none
          // are pointed at their OneBlock.
          if (needsSpawn) {
            class_2338 blockPos = state.getOneBlockPos(player.method_5667());
            class_4208 globalPos = new class_4208(class_1937.field_25179, blockPos);
            class_5217.class_12064 spawnPoint = new class_5217.class_12064(globalPos, 0.0F, 0.0F);
            class_3222.class_10766 respawn = new class_3222.class_10766(spawnPoint, true);
            player.method_26284(respawn, true);
          }

          // Teleport new players to their island (on first join in overworld)
          if (isFirstJoin && player.method_51469().method_27983() == class_1937.field_25179) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Teleporting "
                    + player.method_5477().getString()
                    + " to their island at "
                    + oneBlockPos);
            // The 0.5 offsets centre the player on the block and the +1 puts their feet on top of
            // it. For example, a OneBlock at (0, 64, 0) gives (0.5, 65, 0.5).
            player.method_6082(
                oneBlockPos.method_10263() + 0.5, oneBlockPos.method_10264() + 1, oneBlockPos.method_10260() + 0.5, true);
          }

          // Tell the player where their island is
          player.method_7353(
              class_2561.method_43470(
                  String.format(
                      "§e[OneBlock] §7Your island is at §b(%d, %d, %d)",
                      oneBlockPos.method_10263(), oneBlockPos.method_10264(), oneBlockPos.method_10260())),
              false);

          // If player has never broken the OneBlock before, give them a guidebook and greet them
          if (state.getPlayerBlockBreaks(player.method_5667()) == 0) {
            OneBlockDialog.sendWelcomeMessage(player);
            lynk.oneblock.util.GuidebookUtil.giveGuidebook(player);
          }
        });

    // Update guidebook when a player uses it (right-click to open/read)
    UseItemCallback.EVENT.register(
        (player, world, hand) -> {
          // The rebuild is server-only; on the client the callback just falls through to the
          // return below.
          if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
            class_1799 stack = player.method_5998(hand);
            if (lynk.oneblock.util.GuidebookUtil.isGuidebookStack(stack)) {
              // Only update when actively using the guidebook
              lynk.oneblock.util.VerboseLogger.log(
                  "[OneBlock] Updating guidebook on use for player "
                      + player.method_5477().getString());
              // The held stack is replaced before the book opens, so the player reads contents
              // built from their current state.
              class_1799 updatedBook = lynk.oneblock.util.GuidebookUtil.createGuidebook(serverPlayer);
              player.method_6122(hand, updatedBook);
              serverPlayer.field_7498.method_34252();
            }
          }
          // Returning this value lets vanilla handling continue, so the book still opens normally.
          return class_1269.field_5811; // Allow normal book opening
        });

    // Prevent breaking other players' OneBlocks
    net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register(
        (world, player, pos, state, blockEntity) -> {
          if (world.method_8608()) {
            return true; // Allow client-side processing
          }

          StateSaverAndLoader ssal =
              StateSaverAndLoader.getServerState(world.method_8503());

          // Check if this is the player's own OneBlock (from tracked positions)
          if (ssal.isPlayersOneBlock(player.method_5667(), pos)) {
            return true; // Allow breaking own OneBlock
          }

          // Check if this block is somebody else's OneBlock by searching for it
          Optional<UUID> owner = ssal.findOwnerByOneBlockPos(pos);

          // The owner check guards the case where the tracked position and the position search
          // disagree. A block found as the player's own is never refused.
          if (owner.isPresent() && !owner.get().equals(player.method_5667())) {
            // This is a OneBlock but not the player's own

            // Check config to see if breaking other players' blocks is allowed
            if (ssal.getConfig().isAllowBreakingOtherPlayersBlocks()) {
              // Allow breaking with proper tracking
              lynk.oneblock.util.VerboseLogger.log(
                  "[OneBlock] Player "
                      + player.method_5477().getString()
                      + " is breaking another player's OneBlock at "
                      + pos
                      + " (allowed by config)");
              return true; // Allow the break
            } else {
              // Prevent breaking with helpful message
              lynk.oneblock.util.VerboseLogger.log(
                  "[OneBlock] Player "
                      + player.method_5477().getString()
                      + " tried to break another player's OneBlock at "
                      + pos);
              player.method_7353(
                  class_2561.method_43470("§cYou can only break your own OneBlock."), true); // true = action
              // bar message
              return false; // Cancel the block break
            }
          }

          return true; // Allow breaking normal blocks
        });

    // Handle block breaking
    net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register(
        (world, player, pos, state, blockEntity) -> {
          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] Player "
                  + player.method_5477().getString()
                  + " breaking block at "
                  + pos
                  + " ("
                  + state.method_26204().method_9518().getString()
                  + ")");
          if (world.method_8608()) {
            lynk.oneblock.util.VerboseLogger.log("[OneBlock] Skipping - client side");
            return true; // Allow client-side processing
          }

          StateSaverAndLoader serverState =
              StateSaverAndLoader.getServerState(world.method_8503());

          // Check if this is a OneBlock (own OneBlock or someone else's)
          Optional<UUID> oneBlockOwner = serverState.findOwnerByOneBlockPos(pos);
          // This is true for other players' OneBlocks too, so gentle OneBlock drops also apply
          // when breaking someone else's block, provided the protection listener allowed it.
          boolean isOneBlock = serverState.isPlayersOneBlock(player.method_5667(), pos) || oneBlockOwner.isPresent();

          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] isOneBlock: " + isOneBlock + ", player: " + player.method_5477().getString());

          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] gentleItemDropAll: " + serverState.getConfig().isGentleItemDropAll());
          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] gentleItemDropOneBlock: " + serverState.getConfig().isGentleItemDropOneBlock());

          // Automatically prevent OneBlock drops if gentle item drop is enabled for OneBlocks
          if (isOneBlock && serverState.getConfig().isGentleItemDropOneBlock()) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player "
                    + player.method_5477().getString()
                    + " - Applying gentle drop to OneBlock block drops");
            // Apply gentle drop to block drops
            applyGentleDropToOneBlock(world, pos, state, blockEntity, player);
            // Remove the block after spawning drops
            world.method_8650(pos, false);
            // Handle the OneBlock break logic (track break, respawn block, etc)
            handleOneBlockBreak(world, player, pos);
            // Because this cancels the break, the AFTER listener does not run and the break is
            // counted exactly once.
            return false; // Cancel the default drop behavior
          }

          // Apply gentle item drop to NON-OneBlock blocks if enabled
          if (!isOneBlock && serverState.getConfig().isGentleItemDropAll()) {
            lynk.oneblock.util.VerboseLogger.log("[OneBlock] Calling applyGentleDropToBlock for regular block");
            // Apply gentle drop to block drops from regular blocks
            applyGentleDropToBlock(world, pos, state, blockEntity, player);
            // applyGentleDropToBlock removes the block itself, so cancelling here does not leave
            // the block in place.
            return false; // Cancel default drops/breaking
          }

          lynk.oneblock.util.VerboseLogger.log(
              "[OneBlock] Gentle drop not enabled, allowing normal break");
          return true; // Allow the block to break naturally if gentle drop not enabled
        });

    // This only fires for breaks that were not cancelled, which is the normal-drop path. There is
    // no client-side check here because handleOneBlockBreak does its own.
    net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.register(
        (world, player, pos, state, entity) -> {
          StateSaverAndLoader serverState =
              StateSaverAndLoader.getServerState(world.method_8503());

          // Check if this block matches the player's tracked OneBlock
          if (serverState.isPlayersOneBlock(player.method_5667(), pos)) {
            handleOneBlockBreak(world, player, pos);
          }
          else {
            Optional<UUID> owner = serverState.findOwnerByOneBlockPos(pos);
            // This is a OneBlock but not the player's own
            if (owner.isPresent()) {
              // Someone else's OneBlock also respawns and counts. handleOneBlockBreak decides
              // whose total is incremented.
              handleOneBlockBreak(world, player, pos);
            }
          }
        });

    // Overworld tick: safety actions and piston checks
    ServerTickEvents.END_WORLD_TICK.register(
        world -> {
          // Only process for overworld
          if (world.method_27983() != class_1937.field_25179) {
            return;
          }

          // Process pending safety actions
          lynk.oneblock.server.OneBlockSafety.tick(world);

          // Detect and reset OneBlocks that moved due to pistons
          detectAndResetPistonMovedOneBlocks(world);

          // Periodic refresh every 200 ticks
          int PERIOD = 200; // ~10 seconds @ 20 TPS
          if (world.method_75260() % PERIOD == 0L) {
            world.method_17983().method_125();
          }
        });

    // Per-server tick tasks
    ServerTickEvents.END_SERVER_TICK.register(
        server -> {
          // Update tab list every tick
          PlayerTabListUpdater.tick(server);

          // Process gentle drop items
          tickGentleDropItems(server);

          // Tick biome cycling vote
          lynk.oneblock.biome.BiomeVote.tick(server);
          // Tick dialog runner
          lynk.oneblock.dialog.OneBlockDialog.tick(server);

          // Tick wave tracking for every world
          for (class_3218 w : server.method_3738()) {
            // Waves are ticked for every loaded world, not just the overworld.
            lynk.oneblock.events.WaveTracker.tick(w);
          }

          // Periodic update checks (every 36000 ticks, ~30 minutes)
          if (++tickCounter >= 36000) {
            lynk.oneblock.util.UpdateChecker.checkNow(server);
            tickCounter = 0;
          }
        });

    // Send players without a spawn point back to their OneBlock on respawn
    net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register(
        (oldPlayer, newPlayer, alive) -> {
          // Clear the dialog on respawn
          lynk.oneblock.dialog.OneBlockDialog.clearDialog(newPlayer.method_5667());
          // Players who have a spawn point are left wherever vanilla respawned them.
          if (newPlayer.method_67564() == null) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player "
                    + newPlayer.method_5477().getString()
                    + " respawning at their OneBlock (no spawn point set)");

            MinecraftServer server = newPlayer.method_51469().method_8503();
            if (server == null) {
              return;
            }

            final StateSaverAndLoader serverState =
                StateSaverAndLoader.getServerState(server);
            final class_3218 overworld = server.method_30002();
            if (overworld == null) {
              return;
            }

            final class_2338 blockPos = serverState.getOneBlockPos(newPlayer.method_5667());
            // The teleport is deferred to the server's task queue so it runs after vanilla respawn
            // handling has placed the player. The player is re-checked first because the task runs
            // later.
            server.execute(
                () -> {
                  if (newPlayer.method_31481()) {
                    return;
                  }

                  // This uses the same centred, one-block-up offset as the first-join teleport.
                  newPlayer.method_48105(
                      overworld,
                      blockPos.method_10263() + 0.5,
                      blockPos.method_10264() + 1,
                      blockPos.method_10260() + 0.5,
                      java.util.EnumSet.noneOf(class_2709.class),
                      0.0F,
                      0.0F,
                      true);
                  newPlayer.method_33572(false);
                  newPlayer.field_6017 = 0.0;
                  newPlayer.method_7353(class_2561.method_43470("You respawned at the OneBlock."), false);
                });
          }
        });

    // Keep inventory option - prevent item loss on death
    net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.ALLOW_DEATH.register(
        (player, damageSource, damageAmount) -> {
          StateSaverAndLoader state =
              StateSaverAndLoader.getServerState(player.method_51469().method_8503());
          if (state.getConfig().isKeepInventoryOnDeath()) {
            // Force the keepInventory gamerule on
            MinecraftServer server = player.method_51469().method_8503();
            if (server != null) {
              // The gamerule is only ever switched on here, never off, so it stays on after the
              // config option is turned off. It is set just before death processing, which is what
              // makes it take effect for this death.
              player.method_51469().method_64395().method_76186(class_1928.field_19389, true, server);
            }
          }
          // Death is never blocked; only the gamerule decides whether items are kept.
          return true; // Allow death processing (keepInventory handles item logic)
        });

    // Nether/End first-visit tracking and messages (fires when a player changes world)
    ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
        (player, origin, destination) -> {
          if (!(player instanceof class_3222 playerEntity)) {
            return;
          }
          MinecraftServer server = playerEntity.method_51469().method_8503();
          if (server == null) {
            return;
          }

          StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
          boolean multiplayer = MultiplayerPackControl.isEnabled();

          // The flag is stored per player and set before messaging, so each player triggers the
          // Nether announcement at most once.
          if (destination.method_27983().equals(class_1937.field_25180)
              && !state.hasVisitedNether(playerEntity.method_5667())) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player "
                    + playerEntity.method_5477().getString()
                    + " visited the Nether for the first time");
            state.markVisitedNether(playerEntity.method_5667());
            // With the multiplayer pack each island progresses separately, so only the visitor is
            // told. Otherwise the shared island changes for everyone, so the message is broadcast.
            if (multiplayer) {
              playerEntity.method_7353(
                  class_2561.method_43470(
                      "§7 [OneBlock] §cYou have entered the Nether. Nether blocks and monsters will now appear."),
                  false);
            } else {
              server
                  .method_3760()
                  .method_43514(
                      class_2561.method_43470(
                          "§7 [OneBlock] §cThe Nether has been visited! Nether blocks and monsters will now appear in the One Block."),
                      false);
            }
          }

          // This follows the same once-per-player rule and private-or-broadcast choice as the
          // Nether branch above.
          if (destination.method_27983().equals(class_1937.field_25181)
              && !state.hasVisitedEnd(playerEntity.method_5667())) {
            lynk.oneblock.util.VerboseLogger.log(
                "[OneBlock] Player "
                    + playerEntity.method_5477().getString()
                    + " visited the End for the first time");
            state.markVisitedEnd(playerEntity.method_5667());
            if (multiplayer) {
              playerEntity.method_7353(
                  class_2561.method_43470(
                      "§7 [OneBlock] §5 You have entered the End. End blocks and monsters will now appear."),
                  false);
            } else {
              server
                  .method_3760()
                  .method_43514(
                      class_2561.method_43470(
                          "§7 [OneBlock] §5 The End has been visited! End blocks and monsters will now appear."),
                      false);
            }
          }
        });
  }

  /**
   * Reads only oneblock.multiplayerIslandSpacing. On a missing file, a read error, a blank value
   * or a non-integer value it returns without calling the setter, so any earlier override stays in
   * effect.
   */
  private static void applyServerPropertiesOverridesStatic() {
    // The relative path resolves against the process working directory, not the world folder.
    java.nio.file.Path serverPropertiesPath = java.nio.file.Path.of("server.properties");
    lynk.oneblock.util.VerboseLogger.log("[OneBlock] Attempting to read server.properties from: " + serverPropertiesPath.toAbsolutePath());
    
    if (!java.nio.file.Files.exists(serverPropertiesPath)) {
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] server.properties not found at: " + serverPropertiesPath.toAbsolutePath());
      return;
    }

    java.util.Properties properties = new java.util.Properties();
    try (java.io.InputStream input = java.nio.file.Files.newInputStream(serverPropertiesPath)) {
      properties.load(input);
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] Successfully loaded server.properties");
    } catch (IOException exception) {
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] Failed to read server.properties overrides: " + exception.getMessage());
      return;
    }

    String spacingRaw = properties.getProperty("oneblock.multiplayerIslandSpacing");
    lynk.oneblock.util.VerboseLogger.log("[OneBlock] Read property oneblock.multiplayerIslandSpacing=" + spacingRaw);
    
    if (spacingRaw == null || spacingRaw.isBlank()) {
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] Property oneblock.multiplayerIslandSpacing is null or blank");
      return;
    }

    try {
      // Surrounding whitespace is trimmed, so " 512 " parses as 512. The value is not
      // range-checked here, so zero or a negative value is passed through unchanged.
      int spacing = Integer.parseInt(spacingRaw.trim());
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] Parsed spacing value: " + spacing);
      StateSaverAndLoader.setServerPropertiesSpacingOverride(spacing);
      lynk.oneblock.util.VerboseLogger.log("[OneBlock] Set static override for multiplayerIslandSpacing=" + spacing);
    } catch (NumberFormatException exception) {
      lynk.oneblock.util.VerboseLogger.log(
          "[OneBlock] Invalid oneblock.multiplayerIslandSpacing in server.properties: " + spacingRaw);
    }
  }

  // Track items that should have zero XZ velocity (for gentle drop)
  private static final Set<UUID> gentleDropItems = new java.util.concurrent.ConcurrentHashMap<UUID, Boolean>().keySet(true);
  /**
   * Both collections are concurrent so that the tick loop can remove entries through its iterator
   * while other code registers new items.
   */
  private static final Map<UUID, Integer> gentleDropItemAge = new java.util.concurrent.ConcurrentHashMap<>();

  // Public API: Register a dropped item for gentle tracking
  public static void registerGentleDropItem(UUID itemUuid) {
    // A UUID that is registered again has its age reset to 0, which restarts its one-second lock.
    gentleDropItems.add(itemUuid);
    gentleDropItemAge.put(itemUuid, 0);
  }

  // Lock velocity for items during their first 20 ticks (1 second)
  private static void tickGentleDropItems(MinecraftServer server) {
    java.util.Iterator<UUID> iterator = gentleDropItems.iterator();
    while (iterator.hasNext()) {
      UUID itemUuid = iterator.next();
      int age = gentleDropItemAge.getOrDefault(itemUuid, 0);

      if (age >= 20) { // 1 seconds
        // Item has aged out, free it from gentle tracking and let drop normally
        iterator.remove();
        gentleDropItemAge.remove(itemUuid);
        lynk.oneblock.util.VerboseLogger.log("[OneBlock] Released item " + itemUuid + " from gentle tracking");
        continue;
      }

      // Find and lock the item's X/Z velocity
      boolean found = false;
      // Every loaded world is searched because only the UUID is stored. The cost is therefore
      // worlds × tracked items per tick.
      for (class_3218 world : server.method_3738()) {
        class_1297 entity = world.method_66347(itemUuid);
        if (entity instanceof class_1542 itemEntity) {
          // Lock X and Z velocity to 0, let Y drop naturally
          itemEntity.method_18800(0, itemEntity.method_18798().field_1351, 0);
          if (age % 10 == 0) {
            lynk.oneblock.util.VerboseLogger.log("[OneBlock] Locking velocity for item " + itemUuid + " at age " + age + ", current velocity: " + itemEntity.method_18798());
          }
          found = true;
          break;
        }
      }

      if (found) {
        gentleDropItemAge.put(itemUuid, age + 1);
      } else {
        // Entity is gone, free from tracking
        iterator.remove();
        gentleDropItemAge.remove(itemUuid);
      }
    }
  }

  // Helper: Apply gentle drop velocity to OneBlock drops
  private static void applyGentleDropToOneBlock(
      class_1937 world,
      class_2338 pos,
      class_2680 state,
      class_2586 blockEntity,
      class_1657 player) {
    // This needs the server world to build loot; on any other world it spawns nothing.
    if (!(world instanceof class_3218 serverWorld)) {
      return;
    }

    lynk.oneblock.util.VerboseLogger.log("[OneBlock] Gentle drop activated for OneBlock at " + pos);

    // Special case: ice blocks are always dropped as themselves (bypasses loot table)
    boolean isIce =
        state.method_27852(class_2246.field_10295)
            || state.method_27852(class_2246.field_10225)
            || state.method_27852(class_2246.field_10384);

    // The ice branch drops exactly one item of the block itself and returns early, so it skips
    // both the durability loss and the block's drop side effects below.
    // A creative break drops nothing, as in a vanilla break.
    if (isIce && !player.method_68878()) {
      // Items spawn centred on top of the block (y + 1), so they land where the replacement
      // OneBlock will stand.
      class_1542 itemEntity =
          new class_1542(
              world,
              pos.method_10263() + 0.5,
              pos.method_10264() + 1.0,
              pos.method_10260() + 0.5,
              new class_1799(state.method_26204(), 1));
      itemEntity.method_18800(0, 0, 0); // No initial motion
      world.method_8649(itemEntity);
      registerGentleDropItem(itemEntity.method_5667());
      lynk.oneblock.util.VerboseLogger.log(
          "[OneBlock] Spawned ice block as item: " + itemEntity.method_5667());
      return;
    }

    // Generate proper loot drops from the loot table
    // A creative break, or one without the block's required tool, drops nothing, as in a vanilla
    // break.
    List<class_1799> drops =
        player.method_68878() || !player.method_7305(state) ? List.of() :
        class_2248.method_9609(
            state,
            serverWorld,
            pos,
            blockEntity,
            player,
            player.method_6047());

    lynk.oneblock.util.VerboseLogger.log(
        "[OneBlock] Found " + drops.size() + " block drops from OneBlock");

    // Empty stacks from the loot table are skipped rather than spawned as empty item entities.
    for (class_1799 stack : drops) {
      if (stack.method_7960()) {
        continue;
      }
      class_1542 itemEntity =
          new class_1542(
              world,
              pos.method_10263() + 0.5,
              pos.method_10264() + 1.0,
              pos.method_10260() + 0.5,
              stack);
      itemEntity.method_18800(0, 0, 0); // No initial motion
      world.method_8649(itemEntity);
      registerGentleDropItem(itemEntity.method_5667());
      lynk.oneblock.util.VerboseLogger.log(
          "[OneBlock] Spawned gentle OneBlock block drop: " + itemEntity.method_5667());
    }

    // Manually apply durability loss
    class_1799 tool = player.method_6047();
    // One point of durability is applied only to a damageable, non-empty held item, and only when
    // the first player check is false. Without this the cancelled break would never wear the tool.
    if (!player.method_68878()
        && !tool.method_7960()
        && tool.method_7963()) {
      tool.method_7970(1, player, class_1304.field_6173);
    }

    // Let the block handle its drop side effects such as experience
    state.method_26180(serverWorld, pos, player.method_6047(), true);
  }

  // Helper: Apply gentle drop velocity
  private static void applyGentleDropToBlock(
      class_1937 world,
      class_2338 pos,
      class_2680 state,
      class_2586 blockEntity,
      class_1657 player) {
    if (!(world instanceof class_3218 serverWorld)) {
      return;
    }
    
    lynk.oneblock.util.VerboseLogger.log("[OneBlock] Gentle drop activated for block at " + pos);

    // Generate proper loot drops from the loot table
    // A creative break, or one without the block's required tool, drops nothing, as in a vanilla
    // break.
    List<class_1799> drops =
        player.method_68878() || !player.method_7305(state) ? List.of() :
        class_2248.method_9609(
            state,
            serverWorld,
            pos,
            blockEntity,
            player,
            player.method_6047());
    
    lynk.oneblock.util.VerboseLogger.log(
        "[OneBlock] Found " + drops.size() + " drops");

    for (class_1799 stack : drops) {
      if (stack.method_7960()) {
        continue;
      }
      class_1542 itemEntity =
          new class_1542(
              world,
              pos.method_10263() + 0.5,
              pos.method_10264() + 1.0,
              pos.method_10260() + 0.5,
              stack);
      itemEntity.method_18800(0, 0, 0); // No initial motion
      lynk.oneblock.util.VerboseLogger.log(
          "[OneBlock] Spawning item at (" + itemEntity.method_23317() + "," + itemEntity.method_23318() + "," + itemEntity.method_23321() + ") with velocity " + itemEntity.method_18798());
      world.method_8649(itemEntity);
      registerGentleDropItem(itemEntity.method_5667());
      lynk.oneblock.util.VerboseLogger.log(
          "[OneBlock] Item spawned, UUID: " + itemEntity.method_5667());
    }

    // Manually apply durability loss (since we intercepted the break)
    class_1799 tool = player.method_6047();
    if (!player.method_68878()
        && !tool.method_7960()
        && tool.method_7963()) {
      tool.method_7970(1, player, class_1304.field_6173);
    }

    // Remove the block after dropping items
    world.method_8650(pos, false);

    // Let the block handle its drop side effects, then play the break effect
    state.method_26180(serverWorld, pos, player.method_6047(), true);
    // Event 2001 with the state's raw id plays the break particles and sound that the cancelled
    // vanilla break would have produced.
    world.method_8444(player, 2001, pos, class_2248.method_9507(state));
  }

  /**
   * This is reached either from the cancelling BEFORE path or from AFTER, never both, so every
   * OneBlock break is counted once.
   */
  public static void handleOneBlockBreak(
      class_1937 world, class_1657 player, class_2338 pos) {
    if (world.method_8608()) {
      return;
    }

    StateSaverAndLoader serverState =
        StateSaverAndLoader.getServerState(world.method_8503());

    // Determine which player's stats should be incremented
    // If breaking another player's OneBlock, count it for the original owner
    UUID playerToIncrement = player.method_5667();

    Optional<UUID> owner = serverState.findOwnerByOneBlockPos(pos);
    if (owner.isPresent()
        && !owner.get().equals(player.method_5667())) {
      // This is another player's OneBlock - check config
      if (serverState.getConfig().isCountBreaksForOriginalOwner()) {
        // Count the break for the original owner instead
        playerToIncrement = owner.get();
        lynk.oneblock.util.VerboseLogger.log(
            "[OneBlock] Player "
                + player.method_5477().getString()
                + " broke another player's OneBlock - counting for original owner");
      }
    }
    final UUID uuid = playerToIncrement;

    // Increment break count
    serverState.incrementBreaks(uuid);

    // Show the break count in the action bar
    long totalBreaks = serverState.getPlayerBlockBreaks(uuid);
    if (player instanceof class_3222 serverPlayer) {
      String overlayText;
      if (owner.isPresent()
          && !owner.get().equals(player.method_5667())
          && serverState.getConfig().isCountBreaksForOriginalOwner()) {
        String ownerName = serverState.getPlayerName(owner.get());
        if (ownerName == null || ownerName.isBlank()) {
          ownerName = "Unknown";
        }
        // %,d groups thousands, so 12345 shows as 12,345.
        overlayText = String.format(
            "§e[OneBlock] §7Owner: §b%s §7| Breaks: §b%,d",
            ownerName,
            totalBreaks);
      } else {
        overlayText = String.format(
            "§e[OneBlock] §7Breaks: §b%,d",
            totalBreaks);
      }
      serverPlayer.method_7353(class_2561.method_43470(overlayText), true);
    }

    lynk.oneblock.util.VerboseLogger.log(
        "[OneBlock] Player "
            + player.method_5477().getString()
            + " broke OneBlock at "
            + pos
            + " (total breaks for "
            + uuid
            + ": "
            + totalBreaks
            + ")");

    // Respawn a random block at the same location
    respawnOneBlock(world, uuid, pos);

    OneBlockConfig config = serverState.getConfig();

    // Visual effects on break (if enabled)
    if (config.isVisualEffectsEnabled() && player instanceof class_3222 serverPlayer) {
      // This cast, and the later ones, rely on the client-side early return at the top of this
      // method.
      class_3218 serverWorld = (class_3218) world;
      // Spawn particle effect at OneBlock location
      serverWorld.method_65096(
          class_2398.field_11207,
          pos.method_10263() + 0.5,
          pos.method_10264() + 1.0,
          pos.method_10260() + 0.5,
          10, 0.3, 0.3, 0.3, 0.05);
      // Milestone sound effect
      if (totalBreaks % 100 == 0) {
        serverWorld.method_8396(null, pos, class_3417.field_14709,
            class_3419.field_15248, 0.5F, 1.0F);
      }
    }

    // Random chance to show helpful dialogue message (10% chance)
    if (player instanceof class_3222 serverPlayer) {
      // method_43057 is compared against 0.10f, so roughly one break in ten shows a dialog.
      if (world.method_8409().method_43057() < 0.10f) {
        lynk.oneblock.dialog.OneBlockDialog.sendRandomDialog(serverPlayer);
      }
    }

    // Item drops for extra loot (configurable chance)
    if (config.areItemDropsEnabled() && MiscUtil.AmILucky(
        world.method_8409(),
        config.getItemDropChance(),
        world.method_8407(),
        false)) {
      RandomItemUtil.SpawnItem(world, pos);
      if (player instanceof class_3222 serverPlayer) {
        lynk.oneblock.dialog.OneBlockDialog.sendItemDropMessage(serverPlayer);
        if (config.isVisualEffectsEnabled()) {
          ((class_3218) world).method_8396(null, pos, class_3417.field_14627,
              class_3419.field_15248, 0.3F, 1.2F);
        }
      }
    }

    if (config.areFriendlyMobsEnabled() && MiscUtil.AmILucky(
        world.method_8409(),
        config.getFriendlyWaveChance(),
        world.method_8407(),
        false)) {
      FriendlySpawn.spawn(world, pos);
      if (player instanceof class_3222 serverPlayer) {
        lynk.oneblock.dialog.OneBlockDialog.sendFriendlySpawnMessage(serverPlayer);
      }
    }

    // Enemy waves (if enabled)
    if (config.areMobWavesEnabled() && !serverState.getMobSpawnSet(uuid)
        && MiscUtil.AmILucky(
        world.method_8409(),
        config.getEnemyWaveChance(),
        world.method_8407(),
        true)) {
        MobSpawn.setMobSpawn(world, uuid);
    }

    // The countdown works like this: at 1 the warning is sent and the counter drops to 0, and the
    // next break spawns the wave. For example, a countdown of 3 gives two quiet breaks, then a
    // warning, then the spawn.
    if (serverState.getMobSpawnSet(uuid)) {
      if (serverState.getBreaksTillSpawn(uuid) == 0) {
        // Spawn the mobs immediately
        lynk.oneblock.dialog.OneBlockDialog.clearDialog(uuid);
        MobSpawn.spawnWaveNow((class_3218) world, uuid);
      } else {
        if (serverState.getBreaksTillSpawn(uuid) == 1 && player instanceof class_3222 serverPlayer) {
          int waveSize = MobSpawn.calculateWaveSize(serverState, uuid);
          lynk.oneblock.dialog.OneBlockDialog.sendWaveIncomingMessage(serverPlayer, waveSize);
        }
        serverState.decrementBreaksTillSpawn(uuid);
      }
    }

    // Milestone celebration every 100 breaks
    if (totalBreaks % 100 == 0 && player instanceof class_3222 serverPlayer) {
      lynk.oneblock.dialog.OneBlockDialog.sendMilestoneMessage(serverPlayer, totalBreaks);
    }

    // Biome cycling - notify when the biome changes at the OneBlock
    if (config.isBiomeCyclingEnabled() && player instanceof class_3222 serverPlayer) {
      String currentBiome = RandomBlockUtil.getCurrentBiomeName(world, uuid);
      // The last biome is kept only in memory, so the first break after a restart just records it
      // without a message.
      String lastBiome = lastBiomeMap.get(uuid);
      
      // Only notify if biome actually changed
      if (currentBiome != null && !currentBiome.equals(lastBiome)) {
        lastBiomeMap.put(uuid, currentBiome);
        
        // Only notify if this isn't the first time we're seeing a biome
        if (lastBiome != null) {
          lynk.oneblock.dialog.OneBlockDialog.sendBiomeChangeMessage(serverPlayer, currentBiome);
        }
      } else if (currentBiome != null && lastBiome == null) {
        // First time seeing a biome, just store it without notifying
        lastBiomeMap.put(uuid, currentBiome);
      }
    }

    // End Portal Frame drop check (check breaks above the configured requirement)
    if (config.isEndPortalFrameEnabled() 
        && serverState.getPlayerBlockBreaks(uuid) > config.getEndPortalFrameRequirement()
        && MiscUtil.AmILucky(
        world.method_8409(),
        config.getEndPortalFrameChance(),
        world.method_8407(),
        false)) {
      MiscUtil.SpawnBlock(world, class_2246.field_10398);
    }
    
  }

  /**
   * Replaces the broken OneBlock with a random block, avoiding choices that could not stay in
   * place when nothing solid is underneath.
   */
  private static void respawnOneBlock(class_1937 world, UUID uuid, class_2338 pos) {
    // Get a random solid block for this player
    class_2248 randomBlock =
        RandomBlockUtil.getRandomSolidBlock(
            world, uuid, world.method_8409());

  	// First, check if there's solid support below (for sturdy blocks like dirt, stone)
  	class_2338 belowPos = pos.method_10074();
  	class_2680 belowState = world.method_8320(belowPos);
  	// Support means a non-air block below that passes the solidity check. Built islands normally
  	// provide it, while a bare OneBlock does not.
  	boolean hasSolidSupport = !belowState.method_26215() && belowState.method_26212(world, belowPos);

  	// Without support, try a few times to avoid plants, fall back to stone if none is found
  	if (!hasSolidSupport && RandomBlockUtil.isPlantBlock(randomBlock))
  	{
  		// Up to 20 redraws are made. If every draw is still a plant, the fallback field_10340 is
  		// used.
  		for (int attempt = 0; attempt < 20; ++attempt)
  		{
  			randomBlock = RandomBlockUtil.getRandomSolidBlock(world, uuid, world.method_8409());

  			if (!RandomBlockUtil.isPlantBlock(randomBlock))
  				break;
  		}

  		if (RandomBlockUtil.isPlantBlock(randomBlock))
  			randomBlock = class_2246.field_10340;
  	}

  	// Gravity case, can sometimes rarely try to fall, try a few times to avoid gravity blocks, fall back to stone if none is found
  	if (!hasSolidSupport && RandomBlockUtil.isGravityBlock(randomBlock))
  	{
  		// The same 20-draw limit and fallback applies to blocks that would fall.
  		for (int attempt = 0; attempt < 20; ++attempt)
  		{
  			randomBlock = RandomBlockUtil.getRandomSolidBlock(world, uuid, world.method_8409());

  			if (!RandomBlockUtil.isGravityBlock(randomBlock))
  				break;
  		}

  		if (RandomBlockUtil.isGravityBlock(randomBlock))
  			randomBlock = class_2246.field_10340;
  	}

  	// If not building islands and we don't have solid support, check if the block is a full cube and not a gravity block
    if (!lynk.oneblock.util.IslandBuilder.shouldBuildIslands((class_3218) world) && !hasSolidSupport)
    {
    	for (int attempt = 0; attempt < 20; ++attempt)
    	{
	    	class_2680 TestBlockState = randomBlock.method_9564();
	    	final boolean isGravity = RandomBlockUtil.isGravityBlock(randomBlock);
	    	final boolean isFullBlock = TestBlockState.method_26234(world, pos);

	    	if (!isGravity && isFullBlock)
	    		break;

	    	// The draw happens after the test, so a block drawn on the last attempt leaves the
	    	// loop untested. That is why it is checked again below.
	    	randomBlock = RandomBlockUtil.getRandomSolidBlock(world, uuid, world.method_8409());
    	}
    	
    	// test again just in case
    	final class_2680 TestBlockState = randomBlock.method_9564();
    	final boolean TestIsGravity = RandomBlockUtil.isGravityBlock(randomBlock);
    	final boolean TestIsFullBlock = TestBlockState.method_26234(world, pos);

    	if (TestIsGravity || !TestIsFullBlock)
    		randomBlock = class_2246.field_10340;
    }

    // Place the new block
    class_2680 newState = randomBlock.method_9564();
    // The block must be placed in the same tick it was removed. The piston check treats air seen
    // at the end of a tick followed by a block as a push and clears it.
    world.method_8501(pos, newState);
  }

  private static void detectAndResetPistonMovedOneBlocks(class_3218 world) {
    StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.method_8503());

    // With the multiplayer pack every player's island is checked. Positions that are still null,
    // or whose island has not been generated, are skipped.
    if (lynk.oneblock.datapack.MultiplayerPackControl.isEnabled()) {
      state.forEachPlayer((uuid, stats) -> {
        class_2338 pos = stats.oneBlockPos;
        if (pos == null || !stats.islandGenerated) return;
        checkPistonMovedBlock(world, pos);
      });
    } else {
      // Without the multiplayer pack there is one shared island, stored under this fixed dummy
      // UUID.
      UUID dummy = new UUID(0, 0);
      class_2338 pos = state.getOneBlockPos(dummy);
      if (pos != null && state.getStats(dummy).islandGenerated) {
        checkPistonMovedBlock(world, pos);
      }
    }
  }

  // Memory of last known OneBlock state: position → state seen last tick
  private static final Map<class_2338, class_2680> lastKnownOneBlockState = new java.util.concurrent.ConcurrentHashMap<>();

  /**
   * This lets other code record a state it placed on purpose, so the next tick does not mistake it
   * for a pushed-in block.
   */
  public static void updateLastKnownOneBlockState(class_2338 pos, class_2680 state) {
    lastKnownOneBlockState.put(pos, state);
  }

  private static void checkPistonMovedBlock(class_3218 world, class_2338 pos) {
    class_2680 currentState = world.method_8320(pos);
    class_2680 lastState = lastKnownOneBlockState.get(pos);

    // It acts only on an air-to-block change between two consecutive overworld ticks. A block that
    // replaces another block, or any change seen on the first tick for a position, is left alone.
    if (lastState != null && lastState.method_26215() && !currentState.method_26215()) {
      // A block appeared where the OneBlock position was air (e.g. pushed in by a piston); clear it
      world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    // The state is recorded every tick, including right after clearing, so the cleared air becomes
    // the baseline for the next comparison.
    lastKnownOneBlockState.put(pos, currentState);
  }
}
