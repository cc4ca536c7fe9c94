// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.permissions;

/** The permissions of a player or command source: an operator level, 0 for none. */
public record PermissionSet(int level) {
    public static final PermissionSet NONE = new PermissionSet(0);
    public static final PermissionSet ALL = new PermissionSet(4);

    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
