package lynk.oneblock.server;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lynk.oneblock.util.VerboseLogger;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Voids and restores the Nether and End by deleting or copying the dimension folders on disk.
 *
 * <p>A request switches the matching void datapack on or off right away and writes a marker file;
 * the file changes themselves are applied later by {@link #runPending(MinecraftServer)}.
 */
public final class DimensionResetManager {
  private static final Logger LOG = LoggerFactory.getLogger("OneBlock/DimensionReset");

  public static final String NETHER = "nether";
  public static final String END = "end";

  public enum Pending {
    NONE,
    /** Back up (maybe) the dimension and delete its files. */
    VOID,
    /** Replace the dimension's files with its backup. */
    RESTORE
  }

  private DimensionResetManager() {}

  /** Maps a dimension category id to the vanilla level key, or null for an unknown id. */
  public static ResourceKey<Level> keyFor(String category) {
    if (NETHER.equalsIgnoreCase(category)) return Level.NETHER;
    if (END.equalsIgnoreCase(category)) return Level.END;
    return null;
  }

  public static String displayName(String category) {
    if (NETHER.equalsIgnoreCase(category)) return "Nether";
    if (END.equalsIgnoreCase(category)) return "End";
    // Unknown ids are returned unchanged, including null.
    return category;
  }

  /** The datapack id substring used to locate each void pack. */
  private static String packSubstring(String category) {
    // Any category other than the Nether, including an unknown one, maps to the End pack.
    return NETHER.equalsIgnoreCase(category)
        ? "oneblock_void_nether"
        : "oneblock_void_end";
  }

  /** True when the void pack for this dimension is currently enabled. */
  public static boolean isVoid(String category) {
    // Any category other than the Nether reports the End's state.
    return NETHER.equalsIgnoreCase(category)
        ? VoidPackControl.isVoidNetherEnabled()
        : VoidPackControl.isVoidEndEnabled();
  }

  /** True when at least one player is in the dimension's level. */
  public static boolean isOccupied(MinecraftServer server, ResourceKey<Level> key) {
    ServerLevel level = server.getLevel(key);
    // A dimension that is not loaded counts as unoccupied.
    return level != null && !level.players().isEmpty();
  }

  /** True when a non-empty backup folder exists on disk. */
  public static boolean hasBackup(MinecraftServer server, String category) {
    Path backup = backupFolder(server, category);
    // An existing but empty folder does not count as a backup, and neither does one that cannot be
    // listed.
    if (!Files.isDirectory(backup)) return false;
    try (Stream<Path> stream = Files.list(backup)) {
      return stream.findAny().isPresent();
    } catch (IOException ex) {
      return false;
    }
  }

  /** The reset currently queued for the given dimension, if any. */
  public static Pending pending(MinecraftServer server, String category) {
    // Void is checked first, so if both markers exist, the void wins.
    if (Files.exists(markerFile(server, category, "void"))) return Pending.VOID;
    if (Files.exists(markerFile(server, category, "restore"))) return Pending.RESTORE;
    return Pending.NONE;
  }

  /**
   * Queues a void: enables the void pack and writes the void marker. The backup is decided here
   * (only when the dimension is not already void, so a second void can never overwrite the good
   * backup with an empty dimension).
   *
   * @param onDone called on the server thread once the datapack selection has been applied
   * @param onError called with a player-facing reason if it could not proceed
   */
  public static void requestVoid(MinecraftServer server, String category,
      Runnable onDone, Consumer<String> onError) {
    ResourceKey<Level> key = keyFor(category);
    if (key == null) {
      onError.accept("Unknown dimension: " + category);
      return;
    }
    if (isOccupied(server, key)) {
      onError.accept("Players are currently in the " + displayName(category)
          + ". They must leave before it can be voided.");
      return;
    }
    // Only back up when the dimension currently has real content — never overwrite a good backup.
    final boolean backup = !isVoid(category);
    setVoidPack(server, category, true, () -> {
      try {
        // The void marker is written before the restore marker is removed; if that removal fails,
        // pending() still reports VOID because it checks void first.
        writeMarker(server, category, "void", backup ? "backup" : "nobackup");
        deleteMarker(server, category, "restore");
        onDone.run();
      } catch (IOException ex) {
        onError.accept("Failed to schedule void: " + ex.getMessage());
      }
    }, onError);
  }

  /**
   * Queues a restore: disables the void pack and writes the restore marker. Refuses while players
   * are in the dimension or when no backup exists.
   */
  public static void requestRestore(MinecraftServer server, String category,
      Runnable onDone, Consumer<String> onError) {
    ResourceKey<Level> key = keyFor(category);
    if (key == null) {
      onError.accept("Unknown dimension: " + category);
      return;
    }
    if (isOccupied(server, key)) {
      onError.accept("Players are currently in the " + displayName(category)
          + ". They must leave before it can be restored.");
      return;
    }
    if (!hasBackup(server, category)) {
      onError.accept("No backup exists for the " + displayName(category)
          + ". Void it first to create one.");
      return;
    }
    setVoidPack(server, category, false, () -> {
      try {
        // Only the file's existence matters for a restore, so it is left empty.
        writeMarker(server, category, "restore", "");
        deleteMarker(server, category, "void");
        onDone.run();
      } catch (IOException ex) {
        onError.accept("Failed to schedule restore: " + ex.getMessage());
      }
    }, onError);
  }

  /**
   * Applies any queued resets for the Nether and End. Failures are logged and the markers are kept
   * so they are tried again next time.
   */
  public static void runPending(MinecraftServer server) {
    runFor(server, NETHER);
    runFor(server, END);
  }

  /**
   * Markers are left in place when an IOException aborts a step, so the same work is simply redone
   * on the next call; deleting the folders first makes a repeat start from a clean state.
   */
  private static void runFor(MinecraftServer server, String category) {
    Pending pending = pending(server, category);
    if (pending == Pending.NONE) return;
    ResourceKey<Level> key = keyFor(category);
    Path dim = dimensionFolder(server, key);
    Path backup = backupFolder(server, category);
    try {
      if (pending == Pending.VOID) {
        // An unreadable marker reads as "" and so counts as nobackup, which never touches an
        // existing backup.
        boolean shouldBackup = "backup".equals(readMarker(server, category, "void"));
        if (Files.exists(dim)) {
          if (shouldBackup) {
            // The old backup is removed before copying so files that no longer exist in the
            // dimension do not linger in it.
            deleteDir(backup);
            copyDir(dim, backup);
            LOG.info("[OneBlock] Backed up {} to {}", displayName(category), backup);
          }
          deleteDir(dim);
        }
        deleteMarker(server, category, "void");
        LOG.info("[OneBlock] Voided the {} — it will regenerate empty.", displayName(category));
      } else { // RESTORE — clear the live folder, copy the backup back in
        // With no backup on disk the folder is only deleted, which leaves the dimension to
        // regenerate fresh.
        deleteDir(dim);
        if (Files.exists(backup)) copyDir(backup, dim);
        deleteMarker(server, category, "restore");
        LOG.info("[OneBlock] Restored the {} from backup.", displayName(category));
      }
    } catch (IOException ex) {
      LOG.error("[OneBlock] Failed to apply pending {} for the {} — will retry next start.",
          pending, displayName(category), ex);
    }
  }

  /**
   * Selects (or deselects) the void pack for one dimension, applying the selection and reloading
   * resources.
   */
  private static void setVoidPack(MinecraftServer server, String category, boolean enable,
      Runnable onDone, Consumer<String> onError) {
    PackRepository repository = server.getPackRepository();
    String sub = packSubstring(category);
    // Works on a copy, so returning early on a missing pack leaves the current selection
    // untouched.
    Set<String> selected = new LinkedHashSet<>(repository.getSelectedIds());
    // Any pack whose id contains the substring, in any case, is removed first, so at most one void
    // pack per dimension stays selected.
    selected.removeIf(id -> id.toLowerCase(Locale.ROOT).contains(sub));
    if (enable) {
      // The first available id that matches wins.
      String packId = repository.getAvailableIds().stream()
          .filter(id -> id.toLowerCase(Locale.ROOT).contains(sub))
          .findFirst()
          .orElse(null);
      if (packId == null) {
        onError.accept("Could not find the " + displayName(category) + " void pack (" + sub + ").");
        return;
      }
      selected.add(packId);
    }
    repository.setSelected(selected);
    server.reloadResources(repository.getSelectedIds())
        .thenRun(() -> server.execute(() -> {
          VoidPackControl.refresh(server);
          onDone.run();
        }))
        .exceptionally(ex -> {
          server.execute(() -> onError.accept("Failed to reload datapacks: " + ex.getMessage()));
          return null;
        });
  }

  // ── Paths ───────────────────────────────────────────────────────────────────

  private static Path worldRoot(MinecraftServer server) {
    return server.getWorldPath(LevelResource.ROOT);
  }

  /** The level's own file-backed folder inside the world. */
  private static Path dimensionFolder(MinecraftServer server, ResourceKey<Level> key) {
    // For the Nether this is the DIM-1 folder under the world root.
    return DimensionType.getStorageFolder(key, worldRoot(server));
  }

  private static Path backupFolder(MinecraftServer server, String category) {
    return worldRoot(server).resolve("oneblock").resolve("dim-backups").resolve(category);
  }

  private static Path markerDir(MinecraftServer server) {
    return worldRoot(server).resolve("oneblock").resolve("dimreset");
  }

  private static Path markerFile(MinecraftServer server, String category, String kind) {
    return markerDir(server).resolve(category + "." + kind);
  }

  private static void writeMarker(MinecraftServer server, String category, String kind, String content)
      throws IOException {
    Path file = markerFile(server, category, kind);
    Files.createDirectories(file.getParent());
    // A null content is written as an empty file.
    Files.writeString(file, content == null ? "" : content);
  }

  private static String readMarker(MinecraftServer server, String category, String kind) {
    try {
      return Files.readString(markerFile(server, category, kind)).trim();
    } catch (IOException ex) {
      return "";
    }
  }

  private static void deleteMarker(MinecraftServer server, String category, String kind) {
    try {
      Files.deleteIfExists(markerFile(server, category, kind));
    } catch (IOException ex) {
      // Only logged: a marker that survives here makes the same reset run again on the next call.
      VerboseLogger.log("Failed to delete marker " + category + "." + kind + ": " + ex.getMessage());
    }
  }

  // ── Recursive file copy / delete ────────────────────────────────────────────

  private static void deleteDir(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    Files.walkFileTree(dir, new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path d, IOException exc) throws IOException {
        // A directory whose listing failed is not deleted; the error is raised instead so the
        // caller keeps its marker.
        if (exc != null) throw exc;
        Files.delete(d);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  private static void copyDir(Path src, Path dst) throws IOException {
    if (!Files.exists(src)) return;
    Files.walkFileTree(src, new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // The root itself relativizes to an empty path, so the first call creates dst. Resolving
        // the relative part as a string rather than a Path keeps it valid when src and dst sit on
        // different file systems.
        Files.createDirectories(dst.resolve(src.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Example: src DIM-1 with file DIM-1/region/r.0.0.mca lands at dst/region/r.0.0.mca.
        // REPLACE_EXISTING lets a retry overwrite files left by an earlier partial copy.
        Files.copy(file, dst.resolve(src.relativize(file).toString()),
            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
      }
    });
  }
}
