// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the console, or a player. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, Entity entity, PermissionSet permissions) {
        this.server = server;
        this.entity = entity;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public PermissionSet permissions() { return permissions; }

    /**
     * broadcastToAdmins is ignored here, while the game also relays such feedback to operators
     * when it is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }
    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else server.print("[console] " + message.getString());
    }
}
