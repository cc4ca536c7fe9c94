// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.level;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final FoodData foodData = new FoodData();
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, java.util.UUID uuid, PermissionSet permissions) {
        super(level, name);
        this.server = server;
        this.permissions = permissions;
        setUUID(uuid);
    }

    public PermissionSet permissions() { return permissions; }
    /**
     * The game mode is fixed to survival in this stub, so isCreative is always false; in the game
     * it follows the player's set mode.
     */
    public GameType gameMode() { return GameType.SURVIVAL; }
    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }
    public FoodData getFoodData() { return foodData; }
    public RespawnConfig getRespawnConfig() { return respawnConfig; }
    public void setRespawnPosition(RespawnConfig config, boolean sendMessage) { respawnConfig = config; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** overlay: shown on the action bar instead of in chat. */
    public void sendSystemMessage(Component message, boolean overlay) {
        server.print("[" + (overlay ? "actionbar " : "to ") + getScoreboardName() + "] " + message.getString());
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean resetCamera) {
        Level from = level();
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        // The relative set and resetCamera are ignored, so coordinates are always absolute here,
        // unlike the game.
        if (from != level) server.getPlayerList().changeDimension(this, level);
        return true;
    }

    /** Turns the player so its eyes look at the centre of a block. */
    public void lookAt(BlockPos target) {
        double dx = target.getX() + 0.5 - getX(), dy = target.getY() + 0.5 - (getY() + 1.62), dz = target.getZ() + 0.5 - getZ();
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** The first non-air block along the look direction, within reach. */
    public HitResult pick(double reach, float partialTicks, boolean fluids) {
        double yaw = Math.toRadians(getYRot()), pitch = Math.toRadians(getXRot());
        double vx = -Math.sin(yaw) * Math.cos(pitch), vy = -Math.sin(pitch), vz = Math.cos(yaw) * Math.cos(pitch);
        for (double d = 0; d <= reach; d += 0.05) {
            BlockPos pos = BlockPos.containing(getX() + vx * d, getY() + 1.62 + vy * d, getZ() + vz * d);
            if (!level().getBlockState(pos).isAir()) return new BlockHitResult(pos, false);
        }
        return new BlockHitResult(BlockPos.containing(getX(), getY(), getZ()), true);
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {}
}
