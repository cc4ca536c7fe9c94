// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission(1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    public static final Permission COMMANDS_ADMIN = new Permission(3);
    public static final Permission COMMANDS_OWNER = new Permission(4);

    private Permissions() {}
}
