/*
 * Builds the /oneblock command tree and implements its handlers, and registers the biome and
 * dimension-pack commands on the same dispatcher. Each handler takes the command source, reads or
 * changes the per-server state from StateSaverAndLoader.getServerState, replies through sendMsg or
 * sendErr, and returns 1 on success or 0 on refusal as the Brigadier result. The version, admin,
 * leaderboard and locate handlers first check the overworld's world type, and the last three then
 * require a player entity. The config handlers work on the OneBlockConfig inside that state and
 * mark the state dirty after any change so it gets saved. The help handler writes a plain-text
 * report into the world folder.
 */
package lynk.oneblock.config;

import codx.codxlib.api.CodxLib;
import codx.codxlib.api.UpdateChecker;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lynk.oneblock.OneBlockMod;
import lynk.oneblock.command.BiomeVoteCommand;
import lynk.oneblock.command.SetBiomeCommand;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.datapack.NetherPackControl;
import lynk.oneblock.datapack.TheEndPackControl;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.WorldTypeValidator;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Main /oneblock command handler.
 * Registers the /oneblock command and its subcommands.
 */
public final class AdminCommand {
	/**
	 * Not instantiable; every member is static and called through the dispatcher.
	 */
	private AdminCommand() {
	}

	/**
	 * Does nothing, so calling it builds no commands; the tree exists only once onRegister runs
	 * with a dispatcher.
	 */
	@Deprecated
	public static void register() {
		// Registration happens in onRegister().
	}

	/**
	 * Registers the biome vote, set-biome, netherpack and endpack commands first, then the /oneblock tree. Only the
	 * config branch has a permission check; version, help, admin, leaderboard and locate have no
	 * requires clause, and the handlers themselves do the world-type checks.
	 */
	public static void onRegister(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext access, Commands.CommandSelection env) {
		// Each registrar gets the same dispatcher, build context and command selection as the
		// /oneblock tree below, so all of them are registered in one registration pass.
		BiomeVoteCommand.register(dispatcher, access, env);
		SetBiomeCommand.register(dispatcher, access, env);
		NetherPackControl.onRegister(dispatcher, access, env);
		TheEndPackControl.onRegister(dispatcher, access, env);

		// StringArgumentType.word() accepts one token without spaces, so settings and features are
		// single words. The "set" branch needs both a setting and an integer, and
		// IntegerArgumentType.integer() accepts the whole int range, negatives included.
		dispatcher.register(Commands.literal("oneblock")
			.then(Commands.literal("version")
				.executes(ctx -> showVersion(ctx.getSource())))
			.then(Commands.literal("help")
				.executes(ctx -> exportHelp(ctx.getSource())))
			.then(Commands.literal("admin")
				.executes(ctx -> openAdminPanel(ctx.getSource())))
			.then(Commands.literal("leaderboard")
				.executes(ctx -> openStatsPanel(ctx.getSource())))
			.then(Commands.literal("locate")
				.executes(ctx -> locateIsland(ctx.getSource())))
			.then(Commands.literal("config")
				.requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
				.then(Commands.literal("list")
					.executes(ctx -> listSettings(ctx.getSource())))
				.then(Commands.literal("reset")
					.executes(ctx -> resetConfig(ctx.getSource())))
				.then(Commands.literal("get")
					.then(Commands.argument("setting", StringArgumentType.word())
						.executes(ctx -> getSetting(ctx.getSource(), StringArgumentType.getString(ctx, "setting")))))
				.then(Commands.literal("set")
					.then(Commands.argument("setting", StringArgumentType.word())
						.then(Commands.argument("value", IntegerArgumentType.integer())
							.executes(ctx -> setSetting(ctx.getSource(), 
								StringArgumentType.getString(ctx, "setting"),
								IntegerArgumentType.getInteger(ctx, "value"))))))
				.then(Commands.literal("toggle")
					.then(Commands.argument("feature", StringArgumentType.word())
						.executes(ctx -> toggleFeature(ctx.getSource(),
							StringArgumentType.getString(ctx, "feature"))))))
		);
	}

	/**
	 * Prints the local version lines at once and reports the update result later, from a callback.
	 */
	private static int showVersion(CommandSourceStack src) {
		// The world-type check runs only when a server is present; with a null server the check is
		// skipped and the version lines are still sent.
		if (src.getServer() != null && !WorldTypeValidator.isOneBlockWorld(src.getServer().overworld())) {
			sendErr(src, Component.literal("§c/oneblock can only be used in OneBlock world type"));
			return 0;
		}

		String version = CodxLib.version("oneblock");
		String mcVersion = CodxLib.minecraftVersion();

		sendMsg(src, Component.literal("§6§l[OneBlock]§r §7Version: §b" + version));
		sendMsg(src, Component.literal("§7Minecraft §f" + mcVersion + " §7| §7Multiloader Mod"));
		sendMsg(src, Component.literal("§7Checking for updates..."));

		// The check is asynchronous, so this method returns 1 before the result is known, and the
		// update message reaches the source after the command has finished. The return value never
		// reflects whether an update exists.
		UpdateChecker.checkVersionAsync(src.getServer(), OneBlockMod.modInfo(), (hasUpdate, latestVersion) -> {
			// A reported update with a null version string falls through to the "latest version"
			// message.
			if (hasUpdate && latestVersion != null) {
				String pageUrl = "https://mods.example/project/page";
				sendMsg(src, Component.literal("§a§lUpdate Available: §e" + latestVersion)
					.append(Component.literal(" §7- "))
					.append(Component.literal("§b§n[Download]")
						.withStyle(style -> style.withClickEvent(new ClickEvent.OpenUrl(URI.create(pageUrl))))));
			} else {
				sendMsg(src, Component.literal("§a✓ You are running the latest version!"));
			}
		});

		// Success here means only that the version lines were sent and the check was started.
		return 1;
	}

	/**
	 * Unlike the other player commands, this one does not refuse non-OneBlock worlds; it only
	 * records the world type in the report.
	 */
	private static int exportHelp(CommandSourceStack src) {
		if (src.getServer() == null) {
			sendErr(src, Component.literal("§cServer not available"));
			return 0;
		}

		StateSaverAndLoader state = StateSaverAndLoader.getServerState(src.getServer());
		OneBlockConfig config = state.getConfig();
		// The world type is taken from the overworld only, whichever dimension the caller is in.
		boolean isOneBlockWorld = WorldTypeValidator.isOneBlockWorld(src.getServer().overworld());
		String modVersion = CodxLib.version("oneblock");
		String gameVersion = CodxLib.minecraftVersion();
		// The file-name timestamp uses the server's default time zone at one-second resolution, so
		// two exports within the same second get the same name. Files.writeString then replaces
		// the earlier file.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").withZone(ZoneId.systemDefault());
		String timestamp = formatter.format(Instant.now());
		// Reports go to a "oneblock" folder directly under the world's root directory.
		Path exportDir = src.getServer().getWorldPath(LevelResource.ROOT).resolve("oneblock");
		Path exportFile = exportDir.resolve("oneblock-help-" + timestamp + ".txt");

		StringBuilder out = new StringBuilder();
		out.append("OneBlock Help Export\n");
		out.append("====================\n");
		// This is a second Instant.now() call printed in ISO-8601 UTC form, so it can differ from
		// the file-name timestamp in both zone and the last second.
		out.append("Generated: ").append(Instant.now()).append("\n");
		out.append("Minecraft: ").append(gameVersion).append("\n");
		out.append("OneBlock Mod: ").append(modVersion).append("\n");
		out.append("World Type: ").append(isOneBlockWorld ? "ONEBLOCK" : "VANILLA/OTHER").append("\n");
		out.append("Multiplayer Pack: ").append(MultiplayerPackControl.isEnabled() ? "Enabled" : "Disabled").append("\n");
		out.append("Use Global Break Count: ").append(config.useGlobalBreakCount()).append("\n");
		out.append("\n");
		out.append("Break Counts\n");
		out.append("-----------\n");
		out.append("Total Breaks (all players): ").append(state.getTotalBreaksAllPlayers()).append("\n");
		out.append("Registered Players: ").append(state.getCountRegisteredPlayers()).append("\n");
		out.append("\n");
		out.append("Top Players\n");
		out.append("-----------\n");
		// Maps each player UUID to that player's break count, as kept in the saved state.
		Map<UUID, Long> breaks = state.getAllPlayerBreaks();
		// Sorts by break count from highest to lowest and keeps at most ten. For example, counts
		// 50, 300 and 120 are listed as 300, 120, 50.
		breaks.entrySet().stream()
			.sorted(Map.Entry.<UUID, Long>comparingByValue(Comparator.reverseOrder()))
			.limit(10)
			.forEach(entry -> {
				// Only players who are online get a readable name; everyone else is listed by
				// UUID, which is also printed in brackets on each line.
				String name = resolvePlayerName(src.getServer(), entry.getKey());
				out.append(name)
					.append(" (").append(entry.getKey()).append(") - ")
					.append(entry.getValue())
					.append("\n");
			});
		// An empty map makes the stream write nothing, so this marker keeps the section from being
		// blank.
		if (breaks.isEmpty()) {
			out.append("(no player data)\n");
		}
		out.append("\n");
		out.append("Core Settings\n");
		out.append("-------------\n");
		out.append("Mob Waves Enabled: ").append(config.areMobWavesEnabled()).append("\n");
		out.append("Item Drops Enabled: ").append(config.areItemDropsEnabled()).append("\n");
		out.append("Friendly Mobs Enabled: ").append(config.areFriendlyMobsEnabled()).append("\n");
		out.append("Plants Enabled: ").append(config.arePlantsEnabled()).append("\n");
		out.append("End Portal Frames Enabled: ").append(config.isEndPortalFrameEnabled()).append("\n");
		out.append("\n");
		out.append("Chances & Progression\n");
		out.append("---------------------\n");
		out.append("Enemy Wave Chance: 1 in ").append(config.getEnemyWaveChance()).append("\n");
		out.append("Friendly Wave Chance: 1 in ").append(config.getFriendlyWaveChance()).append("\n");
		out.append("Item Drop Chance: 1 in ").append(config.getItemDropChance()).append("\n");
		out.append("Friendly Mob Chance: 1 in ").append(config.getFriendlyMobChance()).append("\n");
		out.append("End Portal Frame Chance: 1 in ").append(config.getEndPortalFrameChance()).append("\n");
		out.append("End Portal Frame Requirement: ").append(config.getEndPortalFrameRequirement()).append("\n");
		out.append("Max Wave Size: ").append(config.getMaxWaveSize()).append("\n");
		out.append("Wave Size Divisor: ").append(config.getWaveSizeDivisor()).append("\n");
		out.append("Progression Cap: ").append(config.getProgressionCap()).append("\n");
		out.append("\n");
		out.append("Drop & Spawn Settings\n");
		out.append("----------------------\n");
		out.append("Item Drop Count: ").append(config.getItemDropCount()).append("\n");
		out.append("Lava Bucket Chance: 1 in ").append(config.getLavaBucketChance()).append("\n");
		out.append("Water Bucket Chance: 1 in ").append(config.getWaterBucketChance()).append("\n");
		out.append("Friendly Mob Spawn Radius: ").append(config.getFriendlyMobSpawnRadius()).append("\n");
		out.append("Hostile Mob Spawn Radius: ").append(config.getHostileMobSpawnRadius()).append("\n");
		out.append("\n");
		out.append("Biome & World Settings\n");
		out.append("-----------------------\n");
		out.append("Biome Cycling Enabled: ").append(config.isBiomeCyclingEnabled()).append("\n");
		out.append("Biome Switch Interval: ").append(config.getBiomeSwitchInterval()).append("\n");
		out.append("Biome Voting Enabled: ").append(config.isBiomeVotingEnabled()).append("\n");
		out.append("Biome Vote Cooldown (min): ").append(config.getBiomeVoteCooldownMinutes()).append("\n");
		out.append("\n");
		out.append("UI & Feedback\n");
		out.append("-------------\n");
		out.append("Dialog Messages: ").append(config.isOneBlockDialogEnabled()).append("\n");
		out.append("Dialog Duration (sec): ").append(config.getDialogDurationSeconds()).append("\n");
		out.append("Visual Effects: ").append(config.isVisualEffectsEnabled()).append("\n");
		out.append("Wave Completion Feedback: ").append(config.isWaveCompletionFeedback()).append("\n");
		out.append("Wave Incoming Alert: ").append(config.isWaveIncomingAlert()).append("\n");
		out.append("Wave Alert Duration (ticks): ").append(config.getWaveAlertDurationTicks()).append("\n");
		out.append("Show Breaks In Tab: ").append(config.isShowBreaksInTab()).append("\n");
		out.append("Verbose Logging: ").append(config.isVerboseLogging()).append("\n");
		out.append("\n");
		out.append("Quality of Life\n");
		out.append("---------------\n");
		out.append("Spawn Items In Chest: ").append(config.isSpawnItemsInChest()).append("\n");
		out.append("Gentle Drop (OneBlock): ").append(config.isGentleItemDropOneBlock()).append("\n");
		out.append("Gentle Drop (Other): ").append(config.isGentleItemDropAll()).append("\n");
		out.append("Keep Inventory: ").append(config.isKeepInventoryOnDeath()).append("\n");
		out.append("\n");
		out.append("Animal Weights (1-10)\n");
		out.append("---------------------\n");
		out.append("Farm Animals: ").append(config.getFarmAnimalWeight()).append("\n");
		out.append("Resource Animals: ").append(config.getResourceAnimalWeight()).append("\n");
		out.append("Mount Animals: ").append(config.getMountAnimalWeight()).append("\n");
		out.append("Pet Animals: ").append(config.getPetAnimalWeight()).append("\n");
		out.append("Utility Animals: ").append(config.getUtilityAnimalWeight()).append("\n");
		out.append("Rare Animals: ").append(config.getRareAnimalWeight()).append("\n");
		out.append("\n");
		out.append("Block Weights (1-20)\n");
		out.append("--------------------\n");
		out.append("Logs: ").append(config.getLogWeight()).append("\n");
		out.append("Planks: ").append(config.getPlankWeight()).append("\n");
		out.append("Common Ores: ").append(config.getOreWeight()).append("\n");
		out.append("Rare Ores: ").append(config.getRareOreWeight()).append("\n");
		out.append("Wool: ").append(config.getWoolWeight()).append("\n");
		out.append("Structural: ").append(config.getStructuralWeight()).append("\n");
		out.append("Plants: ").append(config.getPlantWeight()).append("\n");
		out.append("Leaves: ").append(config.getLeavesWeight()).append("\n");
		out.append("\n");

		// Any exception while creating the folder or writing the file is reported to the caller
		// and turns into a 0 result. No partial-success message is sent.
		try {
			Files.createDirectories(exportDir);
			// Writes the whole report in one call. The default options create the file or truncate
			// an existing one.
			Files.writeString(exportFile, out.toString());
			// The absolute path lets the operator find the file on the server's disk; the next
			// message adds a clickable invite link.
			sendMsg(src, Component.literal("§a[OneBlock] Help file created: §f" + exportFile.toAbsolutePath()));
			sendMsg(src, Component.literal("§7Upload it to Discord: §b§nhttps://community.example/invite")
				.withStyle(style -> style.withClickEvent(new ClickEvent.OpenUrl(URI.create("https://community.example/invite")))));
			return 1;
		} catch (Exception e) {
			sendErr(src, Component.literal("§c[OneBlock] Failed to write help file: " + e.getMessage()));
			return 0;
		}
	}

	/**
	 * Looks up only the online player list, so offline players fall back to the UUID string and no
	 * profile lookup happens.
	 */
	private static String resolvePlayerName(MinecraftServer server, UUID uuid) {
		ServerPlayer online = server.getPlayerList().getPlayer(uuid);
		if (online != null) {
			return online.getName().getString();
		}
		return uuid.toString();
	}

	/**
	 * Checks the world type, then requires a player as the source. Console or command-block
	 * sources get the player-only error.
	 */
	private static int openAdminPanel(CommandSourceStack src) {
		if (src.getServer() != null && !WorldTypeValidator.isOneBlockWorld(src.getServer().overworld())) {
			sendErr(src, Component.literal("§c/oneblock can only be used in OneBlock world type"));
			return 0;
		}

		if (src.getEntity() instanceof ServerPlayer player) {
			OneBlockAdminMenu.open(player);
			return 1;
		}

		sendErr(src, Component.literal("§cThis command can only be used by players"));
		return 0;
	}

	/**
	 * Opens a player statistics menu, but only for a player source on a server that is not
	 * singleplayer.
	 */
	private static int openStatsPanel(CommandSourceStack src) {
		if (src.getServer() != null && !WorldTypeValidator.isOneBlockWorld(src.getServer().overworld())) {
			sendErr(src, Component.literal("§c/oneblock can only be used in OneBlock world type"));
			return 0;
		}

		if (src.getEntity() instanceof ServerPlayer player) {
			// The singleplayer check comes after the player check, so a non-player source in
			// singleplayer gets the player-only error instead.
			if (src.getServer() != null && src.getServer().isSingleplayer()) {
				sendErr(src, Component.literal("§cLeaderboard is only available in multiplayer"));
				return 0;
			}
			// The menu provider builds the screen handler on demand with the sync id and inventory
			// the game supplies. It passes the server so the handler can read the statistics.
			player.openMenu(new SimpleMenuProvider((syncId, playerInventory, playerEntity) ->
				new PlayerStatsScreenHandler(syncId, playerInventory, src.getServer()),
				Component.literal("§b§lPlayer Statistics")
			));
			return 1;
		}

		sendErr(src, Component.literal("§cThis command can only be used by players"));
		return 0;
	}

	/**
	 * Teleports the calling player to their OneBlock in the overworld, taking a position from the
	 * state for that player's UUID.
	 */
	private static int locateIsland(CommandSourceStack src) {
		if (src.getServer() != null && !WorldTypeValidator.isOneBlockWorld(src.getServer().overworld())) {
			sendErr(src, Component.literal("§c/oneblock can only be used in OneBlock world type"));
			return 0;
		}

		if (src.getEntity() instanceof ServerPlayer player) {
			// The target is always the overworld, so a player in another dimension is moved across
			// dimensions.
			ServerLevel overworld = src.getServer().overworld();
			if (overworld == null) {
				sendErr(src, Component.literal("§cOverworld not available"));
				return 0;
			}

			StateSaverAndLoader state = StateSaverAndLoader.getServerState(src.getServer());
			// The position comes from the saved state keyed by the player's UUID, so each player
			// has a single island position.
			BlockPos oneBlockPos = state.allocateOneBlockIfAbsent(player.getUUID());

			// Lands the player on top of the block's centre: a block at (100, 64, -20) gives
			// (100.5, 65.0, -19.5). An empty relative-flag set makes all coordinates absolute, and
			// yaw and pitch are both set to 0.
			player.teleportTo(overworld, oneBlockPos.getX() + 0.5, oneBlockPos.getY() + 1, oneBlockPos.getZ() + 0.5, Set.of(), 0, 0, false);

			sendMsg(src, Component.literal(String.format("§e[OneBlock] §7Teleported to your island at §b(%d, %d, %d)", 
				oneBlockPos.getX(), oneBlockPos.getY(), oneBlockPos.getZ())));
			return 1;
		}

		sendErr(src, Component.literal("§cThis command can only be used by players"));
		return 0;
	}

	/**
	 * Prints one setting's current value. Only the names in the switch below are readable; boolean
	 * features use the "...enabled" spellings here, not the toggle names.
	 */
	private static int getSetting(CommandSourceStack src, String setting) {
		OneBlockConfig config = StateSaverAndLoader.getServerState(src.getServer()).getConfig();
		// The name is lower-cased before matching, so "MaxWaveSize" and "maxwavesize" select the
		// same case.
		String value = switch (setting.toLowerCase()) {
			case "enemywavechance" -> "1 in " + config.getEnemyWaveChance();
			case "friendlywavechance" -> "1 in " + config.getFriendlyWaveChance();
			case "wavechance" -> "(deprecated - use enemywavechance) 1 in " + config.getEnemyWaveChance();
			case "itemdropchance" -> "1 in " + config.getItemDropChance();
			case "friendlymobchance" -> "1 in " + config.getFriendlyMobChance();
			case "endportalframechance" -> "1 in " + config.getEndPortalFrameChance();
			case "endportalframerequirement" -> String.valueOf(config.getEndPortalFrameRequirement());
			case "maxwavesize" -> String.valueOf(config.getMaxWaveSize());
			case "wavesizedivisor" -> String.valueOf(config.getWaveSizeDivisor());
			case "progressioncap" -> String.valueOf(config.getProgressionCap());
			case "mobwavesenabled" -> String.valueOf(config.areMobWavesEnabled());
			case "itemdropsenabled" -> String.valueOf(config.areItemDropsEnabled());
			case "friendlymobsenabled" -> String.valueOf(config.areFriendlyMobsEnabled());
			case "endportalframeenabled" -> String.valueOf(config.isEndPortalFrameEnabled());
			// An unknown name is not an error here: the text "Unknown setting" is shown as the
			// value and the command still returns 1.
			default -> "Unknown setting";
		};
		// The setting is echoed as the caller typed it, not in its lower-cased form.
		sendMsg(src, Component.literal("§e[OneBlock Config] §7" + setting + ": §b" + value));
		return 1;
	}

	/**
	 * Writes one integer setting and persists it. The value is passed through unchanged, so any
	 * range limits are whatever the config setters enforce.
	 */
	private static int setSetting(CommandSourceStack src, String setting, int value) {
		OneBlockConfig config = StateSaverAndLoader.getServerState(src.getServer()).getConfig();
		boolean success = true;

		// Matching is case-insensitive; boolean features are not settable here and fall to the
		// default branch.
		switch (setting.toLowerCase()) {
			case "enemywavechance" -> config.setEnemyWaveChance(value);
			case "friendlywavechance" -> config.setFriendlyWaveChance(value);
			// Alias for enemywavechance: it writes the same field.
			case "wavechance" -> config.setEnemyWaveChance(value);
			case "itemdropchance" -> config.setItemDropChance(value);
			case "friendlymobchance" -> config.setFriendlyMobChance(value);
			case "endportalframechance" -> config.setEndPortalFrameChance(value);
			case "endportalframerequirement" -> config.setEndPortalFrameRequirement(value);
			case "maxwavesize" -> config.setMaxWaveSize(value);
			case "wavesizedivisor" -> config.setWaveSizeDivisor(value);
			case "progressioncap" -> config.setProgressionCap(value);
			default -> success = false;
		}

		// Only a recognised setting marks the state dirty, so an unknown name leaves the saved
		// data untouched.
		if (success) {
			StateSaverAndLoader.getServerState(src.getServer()).setDirty();
			sendMsg(src, Component.literal("§a[OneBlock Config] §7Set " + setting + " to " + value));
		} else {
			sendErr(src, Component.literal("§c[OneBlock Config] Unknown setting: " + setting));
		}

		// The confirmation echoes the requested value, which can differ from the stored one if a
		// setter adjusts it.
		return success ? 1 : 0;
	}

	/**
	 * Flips one boolean feature and reports its new state. The feature names are mobwaves,
	 * itemdrops, friendlymobs and endportalframe, matched case-insensitively.
	 */
	private static int toggleFeature(CommandSourceStack src, String feature) {
		OneBlockConfig config = StateSaverAndLoader.getServerState(src.getServer()).getConfig();
		// A boxed Boolean is used so that null can mark an unknown feature, after the error has
		// already been sent inside the switch.
		Boolean newValue = switch (feature.toLowerCase()) {
			case "mobwaves" -> {
				config.setMobWavesEnabled(!config.areMobWavesEnabled());
				// The value is read back after the setter runs, so the message shows what was
				// stored. If mob waves were on, they become off and the reply says "disabled".
				yield config.areMobWavesEnabled();
			}
			case "itemdrops" -> {
				config.setItemDropsEnabled(!config.areItemDropsEnabled());
				yield config.areItemDropsEnabled();
			}
			case "friendlymobs" -> {
				config.setFriendlyMobsEnabled(!config.areFriendlyMobsEnabled());
				yield config.areFriendlyMobsEnabled();
			}
			case "endportalframe" -> {
				config.setEndPortalFrameEnabled(!config.isEndPortalFrameEnabled());
				yield config.isEndPortalFrameEnabled();
			}
			default -> {
				sendErr(src, Component.literal("§c[OneBlock Config] Unknown feature: " + feature));
				yield null;
			}
		};
		// Unknown feature: nothing changed, so the state is not marked dirty.
		if (newValue == null) return 0;

		// Marking the state dirty makes the game save the toggled value with the world.
		StateSaverAndLoader.getServerState(src.getServer()).setDirty();
		String status = newValue ? "§aenabled" : "§cdisabled";
		sendMsg(src, Component.literal("§e[OneBlock Config] §7" + feature + " is now " + status));
		return 1;
	}

	/**
	 * Restores every config value through resetToDefaults, then marks the state dirty so the
	 * defaults are saved.
	 */
	private static int resetConfig(CommandSourceStack src) {
		OneBlockConfig config = StateSaverAndLoader.getServerState(src.getServer()).getConfig();
		// Changes the config object in place. Anything already holding this config instance sees
		// the defaults immediately.
		config.resetToDefaults();
		StateSaverAndLoader.getServerState(src.getServer()).setDirty();
		sendMsg(src, Component.literal("§a[OneBlock Config] §7All settings reset to defaults"));
		return 1;
	}

	/**
	 * Shows a subset of the config in chat; the help export has the full set of values.
	 */
	private static int listSettings(CommandSourceStack src) {
		OneBlockConfig config = StateSaverAndLoader.getServerState(src.getServer()).getConfig();
		sendMsg(src, Component.literal("§e§l[OneBlock Configuration]"));
		// Each chance line also shows the matching feature switch, so an admin can see when a
		// chance is set but its feature is off.
		sendMsg(src, Component.literal("§7Enemy Wave Chance: §b1 in " + config.getEnemyWaveChance() + " §7(Mob Waves: " + (config.areMobWavesEnabled() ? "§aYes§7)" : "§cNo§7)")));
		sendMsg(src, Component.literal("§7Friendly Wave Chance: §b1 in " + config.getFriendlyWaveChance() + " §7(Friendly Mobs: " + (config.areFriendlyMobsEnabled() ? "§aYes§7)" : "§cNo§7)")));
		sendMsg(src, Component.literal("§7Item Drop Chance: §b1 in " + config.getItemDropChance() + " §7(Enabled: " + (config.areItemDropsEnabled() ? "§aYes§7)" : "§cNo§7)")));
		sendMsg(src, Component.literal("§7Friendly Mob Chance: §b1 in " + config.getFriendlyMobChance() + " §7(Single spawns)"));
		// Plants have only an on/off state in this listing, and this command tree has no toggle
		// for them.
		sendMsg(src, Component.literal("§7Plants: §b" + (config.arePlantsEnabled() ? "§aEnabled" : "§cDisabled")));
		sendMsg(src, Component.literal("§7End Portal Frame Chance: §b1 in " + config.getEndPortalFrameChance() + " §7(Enabled: " + (config.isEndPortalFrameEnabled() ? "§aYes§7)" : "§cNo§7)")));
		sendMsg(src, Component.literal("§7End Portal Frame Requirement: §b" + config.getEndPortalFrameRequirement() + " breaks"));
		sendMsg(src, Component.literal("§7Max Wave Size: §b" + config.getMaxWaveSize()));
		sendMsg(src, Component.literal("§7Wave Size Divisor: §b" + config.getWaveSizeDivisor()));
		sendMsg(src, Component.literal("§7Progression Cap: §b" + config.getProgressionCap() + " breaks"));
		// A colour code with no text, sent as an empty spacer line between the values and the
		// usage hints.
		sendMsg(src, Component.literal("§7"));
		sendMsg(src, Component.literal("§7Use §b/oneblock config set <setting> <value>§7 to change settings"));
		sendMsg(src, Component.literal("§7Use §b/oneblock config toggle <feature>§7 to toggle features"));
		return 1;
	}

	/**
	 * Wraps the component in a supplier as sendSuccess expects. Passing false keeps the reply to
	 * this source and does not broadcast it to other operators.
	 */
	private static void sendMsg(CommandSourceStack src, Component component) {
		src.sendSuccess(() -> component, false);
	}

	/**
	 * sendFailure marks the message as a failed command for the source. The red colour already
	 * comes from the § codes in each message.
	 */
	private static void sendErr(CommandSourceStack src, Component component) {
		src.sendFailure(component);
	}
}
