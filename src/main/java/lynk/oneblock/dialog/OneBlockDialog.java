/*
 * Shows short floating messages above each player's OneBlock as text display entities and removes
 * them when they expire. Every public send goes through the private sendDialog. It checks the
 * config, applies a per-player cooldown and wave-warning suppression, removes the player's
 * previous display, and discards any text display in a box spanning x-2..x+3, y..y+4, z-2..z+3
 * around the block. It then spawns the new display and records it with an expiry. tick must be
 * called repeatedly to discard expired displays and lift wave suppression, and clearDialog resets
 * all per-player state.
 */
package lynk.oneblock.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;

public final class OneBlockDialog {

    /**
     * Each constant's prefix is a formatting code placed directly in front of the message text, so
     * the style comes from the type and not from the caller.
     */
    public enum DialogType {
        GENERAL("§f"), ITEM("§6"), WARNING("§c"),
        FRIENDLY("§a"), MILESTONE("§d"), BIOME("§3");

        /**
         * Prepended verbatim in sendDialog, so every message of a type shares the same leading
         * code.
         */
        final String prefix;
        DialogType(String prefix) { this.prefix = prefix; }
    }

    /**
     * The list per player holds one entry after each sendDialog, because removeDisplays deletes
     * the old entry before computeIfAbsent creates a fresh list. The lists are plain ArrayLists
     * inside a concurrent map.
     */
    private static final Map<UUID, List<ActiveTextDisplay>> activeDisplays =
            new ConcurrentHashMap<>();
    /**
     * Holds a player while a WARNING display is up, and blocks every other type for them. Entries
     * are removed by tick when the player's display list empties, by clearDialog, and by
     * sendWaveClearedMessage.
     */
    private static final Set<UUID> playersWithWaveWarning =
            ConcurrentHashMap.newKeySet();
    /**
     * Wall-clock time of the last send that passed the cooldown check, keyed by player.
     */
    private static final Map<UUID, Long> lastMessageTime =
            new ConcurrentHashMap<>();

    /**
     * With the strict less-than check, a send at 150 ms after the last one is dropped, while one
     * at exactly 200 ms is accepted.
     */
    private static final long MESSAGE_COOLDOWN_MS = 200;
    /**
     * Shared by pick to choose a random line from a pool.
     */
    private static final Random RANDOM = new Random();

    private OneBlockDialog() {}

    /**
     * Pairs a spawned entity with an absolute wall-clock expiry, so lifetime does not depend on
     * how often tick runs.
     */
    private static final class ActiveTextDisplay {
        final Display.TextDisplay entity;
        final long expiryTime;

        ActiveTextDisplay(Display.TextDisplay entity, int durationSeconds) {
            this.entity = entity;
            // Long arithmetic avoids int overflow for large durations; 5 seconds gives now + 5000
            // ms.
            this.expiryTime = System.currentTimeMillis() + (durationSeconds * 1000L);
        }

        boolean isExpired() {
            // Expiry is only acted on when tick calls this, so actual removal can lag by up to one
            // tick interval.
            return System.currentTimeMillis() >= expiryTime;
        }
    }

    /**
     * Shows a dialog message to the specified player above the OneBlock.
     */
    public static void sendDialog(ServerPlayer player, String message, DialogType type) {
        // -1 means "no override", so sendDialog falls back to the configured duration.
        sendDialog(player, message, type, -1);
    }

    /**
     * Shows a dialog message with custom duration.
     */
    private static void sendDialog(ServerPlayer player, String message,
                                   DialogType type, int durationSecondsOverride) {
        // Null or blank input and non-server levels produce nothing.
        if (player == null || message == null || message.isBlank()) return;
        if (!(player.level() instanceof ServerLevel world)) return;

        StateSaverAndLoader state =
                StateSaverAndLoader.getServerState(world.getServer());
        // When the feature is disabled in config, nothing is recorded or spawned.
        if (!state.getConfig().isOneBlockDialogEnabled()) return;

        // ── Rate limit ──────────────────────────────────────────────────────
        UUID playerUuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long lastTime = lastMessageTime.get(playerUuid);
        // A message inside the cooldown is dropped, not queued.
        if (lastTime != null && (now - lastTime) < MESSAGE_COOLDOWN_MS) return;
        // The time is stored before the wave and position checks, so a message those checks drop
        // still starts a new cooldown window.
        lastMessageTime.put(playerUuid, now);

        // ── Block immediate dialogs while wave warning active ───────────────
        if (playersWithWaveWarning.contains(playerUuid)
                && type != DialogType.WARNING) return;

        // A player with no OneBlock position gets no display.
        BlockPos oneBlockPos = state.getOneBlockPos(playerUuid);
        if (oneBlockPos == null) return;

        // A positive override wins; otherwise the configured value is clamped to at least 1, so a
        // config of 0 shows for 1 second.
        int duration = durationSecondsOverride > 0
                ? durationSecondsOverride
                : Math.max(1, state.getConfig().getDialogDurationSeconds());

        // Remove old display BEFORE creating the new one
        removeDisplays(playerUuid);

        // Also purge any untracked TextDisplays near this position
        world.getEntitiesOfClass(
                Display.TextDisplay.class,
                new AABB(oneBlockPos.getX() - 2, oneBlockPos.getY(),     oneBlockPos.getZ() - 2,
                        oneBlockPos.getX() + 3, oneBlockPos.getY() + 4, oneBlockPos.getZ() + 3)
        ).forEach(e -> { if (!e.isRemoved()) e.discard(); });

        // ── Build display entity ─────────────────────────────────────────────
        Component text = Component.literal(type.prefix + message);
        // The entity is built and configured before it is added to the world, so it appears with
        // its text and billboard already set.
        Display.TextDisplay display =
                new Display.TextDisplay(EntityType.TEXT_DISPLAY, world);

        // Text and billboard are set by loading a tag rather than through setters.
        applyDisplayData(display, world, text);

        // Spawn above the OneBlock (Y + 1.8)
        double spawnX = oneBlockPos.getX() + 0.5;
        // The +0.5 offsets centre the text over the block, and 1.8 lifts it above the block's top
        // face.
        double spawnY = oneBlockPos.getY() + 1.8;
        double spawnZ = oneBlockPos.getZ() + 0.5;
        display.setPos(spawnX, spawnY, spawnZ);

        // Until this call the entity is not part of the level and would not be seen.
        world.addFreshEntity(display);

        // Tracking here is what lets tick and removeDisplays find and discard the entity later.
        activeDisplays
                .computeIfAbsent(playerUuid, k -> new ArrayList<>())
                .add(new ActiveTextDisplay(display, duration));

        // Only WARNING sets suppression, so a warning blocks later non-warning dialogs for its
        // whole duration.
        if (type == DialogType.WARNING) {
            playersWithWaveWarning.add(playerUuid);
        }
    }

    /**
     * Applies text + billboard settings to a TextDisplay entity through
     * a TagValueInput.
     */
    private static void applyDisplayData(
            Display.TextDisplay display, ServerLevel world, Component text) {

        // Registry-aware ops let the component codec encode content that refers to registries.
        RegistryOps<Tag> ops = RegistryOps.create(
                NbtOps.INSTANCE, world.registryAccess());

        // The keys "text" and "billboard" are the names under which a text display reads these
        // values from saved data.
        CompoundTag tag = new CompoundTag();
        // getOrThrow raises an exception if the component cannot be encoded, which aborts the
        // whole send.
        tag.put("text",
                ComponentSerialization.CODEC
                        .encodeStart(ops, text).getOrThrow());
        tag.putString("billboard", "center");

        // The discarding reporter ignores any problems found while reading the tag.
        display.load(TagValueInput.create(
                ProblemReporter.DISCARDING,
                world.registryAccess(),
                tag));
    }

    /** Discards expired displays and drops players with none left. */
    public static void tick(MinecraftServer server) {
        // Skips the iteration when no player has a display.
        if (activeDisplays.isEmpty()) return;

        // Removing through the entry-set iterator deletes the player's map entry in place.
        Iterator<Map.Entry<UUID, List<ActiveTextDisplay>>> playerIterator =
                activeDisplays.entrySet().iterator();

        while (playerIterator.hasNext()) {
            Map.Entry<UUID, List<ActiveTextDisplay>> entry = playerIterator.next();
            List<ActiveTextDisplay> displays = entry.getValue();

            Iterator<ActiveTextDisplay> displayIterator = displays.iterator();
            while (displayIterator.hasNext()) {
                ActiveTextDisplay display = displayIterator.next();
                // Expired entities are discarded unless already removed, and are always dropped
                // from tracking.
                if (display.isExpired()) {
                    if (!display.entity.isRemoved()) display.entity.discard();
                    displayIterator.remove();
                }
            }

            // An empty list means the player's warning display, if any, has expired. Clearing the
            // wave flag here ends suppression at the same moment.
            if (displays.isEmpty()) {
                playerIterator.remove();
                playersWithWaveWarning.remove(entry.getKey());
            }
        }
    }

    /** Clears all active dialogs and dialog state for a player. */
    public static void clearDialog(UUID playerUuid) {
        // A null UUID is ignored because the concurrent maps reject null keys.
        if (playerUuid == null) return;
        removeDisplays(playerUuid);
        playersWithWaveWarning.remove(playerUuid);
        // Forgetting the last time lets the player's next message bypass the cooldown.
        lastMessageTime.remove(playerUuid);
    }

    private static void removeDisplays(UUID playerUuid) {
        // The map entry is removed first, so tick never sees the list while its entities are being
        // discarded.
        List<ActiveTextDisplay> displays = activeDisplays.remove(playerUuid);
        if (displays == null) return;
        for (ActiveTextDisplay display : displays) {
            // Entities already removed elsewhere are skipped.
            if (display.entity != null && !display.entity.isRemoved()) {
                display.entity.discard();
            }
        }
    }

    /**
     * nextInt throws on zero, so a pool must be non-empty; every pool below is.
     */
    private static String pick(List<String> pool) {
        return pool.get(RANDOM.nextInt(pool.size()));
    }

    // ── Public convenience methods ───────────────────────────────────────────

    public static void sendWelcomeMessage(ServerPlayer player) {
        // Uses the MILESTONE style for a fixed greeting.
        sendDialog(player, "Break the OneBlock to begin your journey!", DialogType.MILESTONE);
    }

    public static void sendRandomDialog(ServerPlayer player) {
        sendDialog(player, pick(GENERAL_DIALOGS), DialogType.GENERAL);
    }

    public static void sendItemDropMessage(ServerPlayer player) {
        sendDialog(player, pick(ITEM_DROP_MESSAGES), DialogType.ITEM);
    }

    public static void sendFriendlySpawnMessage(ServerPlayer player) {
        sendDialog(player, pick(FRIENDLY_SPAWN_MESSAGES), DialogType.FRIENDLY);
    }

    /**
     * The break count is appended, so 500 gives "<random line> (500 breaks)".
     */
    public static void sendMilestoneMessage(ServerPlayer player, long breaks) {
        sendDialog(player,
                pick(MILESTONE_MESSAGES) + " (" + breaks + " breaks)",
                DialogType.MILESTONE);
    }

    /**
     * The biome name is appended as given, after the fixed text "Now in:".
     */
    public static void sendBiomeChangeMessage(ServerPlayer player, String biomeName) {
        sendDialog(player,
                pick(BIOME_CHANGE_MESSAGES) + " Now in: " + biomeName,
                DialogType.BIOME);
    }

    /**
     * Stays -1 outside a server level, and sendDialog then returns at its own level check.
     */
    public static void sendWaveIncomingMessage(ServerPlayer player, int waveSize) {
        int durationSeconds = -1;
        if (player.level() instanceof ServerLevel world) {
            StateSaverAndLoader state =
                    StateSaverAndLoader.getServerState(world.getServer());
            // When the wave alert is disabled, no warning appears and no suppression is set.
            if (!state.getConfig().isWaveIncomingAlert()) return;
            // Converts ticks to seconds at 20 ticks per second with integer division, so 100 ticks
            // gives 5 s and 10 ticks rounds to 0, which is raised to 1.
            durationSeconds = Math.max(1,
                    state.getConfig().getWaveAlertDurationTicks() / 20);
        }
        sendDialog(player,
                "⚠ " + pick(WAVE_INCOMING_MESSAGES) + " (" + waveSize + ")",
                DialogType.WARNING, durationSeconds);
    }

    /**
     * A null player is rejected here, before the flag is removed.
     */
    public static void sendWaveClearedMessage(ServerPlayer player, int waveSize) {
        if (player == null) return;
        // The flag is removed before sending so this FRIENDLY message is not suppressed.
        // sendDialog then removes the old warning display, though the cooldown can still drop this
        // message.
        playersWithWaveWarning.remove(player.getUUID());
        sendDialog(player,
                "✦ Wave cleared! Defeated " + waveSize + " enemies.",
                DialogType.FRIENDLY);
    }

    // ── Dialog message pools ─────────────────────────────────────────────────

    private static final List<String> GENERAL_DIALOGS = List.of(
            "Keep going, you're doing great!",
            "Every block brings new possibilities...",
            "What will appear next?",
            "The OneBlock never runs out of surprises!",
            "Breaking blocks, building dreams.",
            "One block at a time...",
            "Progress is being made!",
            "The void watches as you persist.",
            "Each break brings you closer to greatness.",
            "Resources are gathering nicely!",
            "Your island grows with each break!",
            "The adventure continues!",
            "Persistence pays off!",
            "You've got this!",
            "The journey of a thousand blocks begins with one break.",
            "Tip: Check the admin panel for settings!",
            "Tip: Voting for biomes can change your island theme!",
            "Tip: Waves get harder as you progress!",
            "Tip: Build a platform to catch items safely!",
            "Tip: Friendly mobs can drop useful resources!",
            "Tip: Portal frames spawn at higher break counts!",
            "Tip: Different biomes spawn different blocks!",
            "Tip: Break count affects block progression!",
            "Tip: Chest spawns can collect items for you!",
            "Tip: The Nether and End unlock as you explore!",
            "Why did the block break up? It needed space!",
            "This block is really... groundbreaking!",
            "Breaking news: You're doing great!",
            "You really rock at this!",
            "Diamonds are a miner's best friend!",
            "In the void, one block is everything.",
            "From nothing, something emerges...",
            "The universe in a single block.",
            "Breaking limits, one block at a time.",
            "Every end is a new beginning.",
            "Your dedication is inspiring!",
            "Nothing can stop you now!",
            "Champions are made one block at a time!",
            "The only way is up!",
            "Today's effort, tomorrow's triumph!"
    );

    /**
     * The pools are immutable lists read only through pick at send time.
     */
    private static final List<String> ITEM_DROP_MESSAGES = List.of(
            "Ooh, something useful dropped!",
            "A gift from the OneBlock!",
            "Your efforts are rewarded!",
            "That might come in handy!",
            "The OneBlock provides!",
            "Fortune smiles upon you!",
            "A helpful item appears!",
            "Resources acquired!",
            "Jackpot! An item appeared!",
            "The void delivers!",
            "Score! Free loot!",
            "Your inventory just got better!",
            "Treasure from the depths!",
            "The OneBlock is feeling generous!",
            "The RNG gods favor you!",
            "Spoils of persistence!"
    );

    /**
     * sendWaveIncomingMessage adds a leading warning sign and the wave size to each line.
     */
    private static final List<String> WAVE_INCOMING_MESSAGES = List.of(
            "Enemies approach! Prepare yourself!",
            "A hostile wave is incoming!",
            "Danger detected! Arm yourself!",
            "Battle stations! Enemies inbound!",
            "The void sends its minions!",
            "Prepare for combat!",
            "Incoming! Brace for impact!",
            "They're coming... get ready!",
            "Combat imminent! Stand your ground!",
            "Monsters on the horizon!",
            "Ready your defenses!",
            "The enemy marches forth!"
    );

    /**
     * Used with the FRIENDLY style; wave-cleared messages share that style but use fixed text.
     */
    private static final List<String> FRIENDLY_SPAWN_MESSAGES = List.of(
            "A friendly creature appears!",
            "You've got company!",
            "A peaceful mob joins you!",
            "Someone friendly stopped by!",
            "A gentle soul appears nearby.",
            "You're not alone anymore!",
            "A friend has arrived!",
            "A new friend emerges from the void!",
            "Look! A friendly face!",
            "The void sends a companion!",
            "A peaceful visitor has arrived!",
            "Nature's gift: a friendly mob!",
            "An ally emerges!",
            "Friendship spawned!"
    );

    /**
     * sendMilestoneMessage appends the break count to each line.
     */
    private static final List<String> MILESTONE_MESSAGES = List.of(
            "You're making excellent progress!",
            "Breaking milestone achieved!",
            "Keep up the fantastic work!",
            "Your dedication is impressive!",
            "Another milestone reached!",
            "You're really mastering this!",
            "Incredible progress!",
            "Wow! Look at that break count!",
            "Milestone unlocked! Well done!",
            "Your persistence is legendary!",
            "Breaking records AND blocks!",
            "Achievement unlocked: Block Breaker!",
            "Your commitment is unbreakable!",
            "History in the making!"
    );

    /**
     * sendBiomeChangeMessage appends the biome name to each line.
     */
    private static final List<String> BIOME_CHANGE_MESSAGES = List.of(
            "The world around you shifts...",
            "A new biome emerges!",
            "The environment transforms!",
            "The OneBlock adapts to a new theme!",
            "The atmosphere changes...",
            "A different world takes shape!",
            "The biome has evolved!",
            "The OneBlock morphs into something new!",
            "Welcome to a new world!",
            "New biome, new possibilities!",
            "The landscape evolves!",
            "Biome transition complete!",
            "Your island wears a new face!",
            "Transformation in progress!"
    );
}
