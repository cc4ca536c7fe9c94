// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api.ui.menu;

/** Entry point for server-side chest menus. */
public final class CodxMenu {
    private CodxMenu() {}

    /** A six-row chest menu with pages of buttons and a navigation row. */
    public static PagedMenuBuilder paged(String title) {
        return new PagedMenuBuilder(title);
    }
}
