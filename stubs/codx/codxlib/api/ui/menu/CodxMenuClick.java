// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api.ui.menu;

import net.minecraft.server.level.ServerPlayer;

/** One click on a menu button. */
public final class CodxMenuClick {
    private final ServerPlayer player;
    private final boolean rightClick;
    private final boolean shift;
    private boolean changed;

    CodxMenuClick(ServerPlayer player, boolean rightClick, boolean shift) {
        this.player = player;
        this.rightClick = rightClick;
        this.shift = shift;
    }

    public ServerPlayer player() { return player; }
    public boolean rightClick() { return rightClick; }
    public boolean shift() { return shift; }

    /** Set by the built-in controls when they changed a value, so the menu runs its onChange. */
    void markChanged() { changed = true; }
    boolean changed() { return changed; }
}
