// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api.ui.menu;

import codx.codxlib.api.ui.menu.CodxMenuButton.Step;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** The content of one page: buttons in slots 0–44 (the bottom row belongs to the menu). */
public final class PageLayout {
    static final int SLOTS = 45;

    private final CodxMenuButton[] buttons = new CodxMenuButton[SLOTS];

    PageLayout() {}

    CodxMenuButton button(int slot) {
        return buttons[slot];
    }

    /** An item that only shows its name and lore. */
    public void info(int slot, Item item, String name, String... lore) {
        List<String> lines = List.of(lore);
        put(slot, CodxMenuButton.of(() -> stack(item, name, lines), null));
    }

    /** Shows whether the value is on (with a glint) and flips it on any click. */
    public void toggle(int slot, Item item, String name, BooleanSupplier getter, Consumer<Boolean> setter, String... lore) {
        List<String> text = List.of(lore);
        put(slot, CodxMenuButton.of(() -> {
            boolean on = getter.getAsBoolean();
            List<String> lines = withGap(text);
            lines.add("§7Status: " + (on ? "§aEnabled" : "§cDisabled"));
            lines.add("§eClick to toggle");
            ItemStack stack = stack(item, (on ? "§a" : "§c") + name, lines);
            if (on) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            return stack;
        }, click -> {
            setter.accept(!getter.getAsBoolean());
            click.markChanged();
        }));
    }

    /** A number: left click −small, right click +small, shift for the big step; kept within the step's bounds. */
    public void adjustInt(int slot, Item item, String name, IntSupplier getter, IntConsumer setter, Step step, String... lore) {
        put(slot, number(item, name, getter, setter, step, List.of(lore), false));
    }

    /** Like {@link #adjustInt}, also drawing the value as a bar (and as the stack size). */
    public void slider(int slot, Item item, String name, IntSupplier getter, IntConsumer setter, Step step, String... lore) {
        put(slot, number(item, name, getter, setter, step, List.of(lore), true));
    }

    /** Runs the handler on click. */
    public void action(int slot, Item item, String name, Consumer<CodxMenuClick> onClick, String... lore) {
        List<String> lines = List.of(lore);
        put(slot, CodxMenuButton.of(() -> stack(item, name, lines), onClick));
    }

    /** A custom button. */
    public void put(int slot, CodxMenuButton button) {
        if (slot < 0 || slot >= SLOTS) throw new IllegalArgumentException("page slots are 0.." + (SLOTS - 1) + ": " + slot);
        buttons[slot] = button;
    }

    private static CodxMenuButton number(Item item, String name, IntSupplier getter, IntConsumer setter, Step step,
                                         List<String> text, boolean bar) {
        return CodxMenuButton.of(() -> {
            int value = getter.getAsInt();
            List<String> lines = withGap(text);
            if (bar) lines.add(bar(step, value) + " §f" + step.format(value));
            lines.addAll(step.controls());
            ItemStack stack = stack(item, "§e" + name + ": §f" + step.format(value), lines);
            if (bar) stack.setCount(Math.max(1, Math.min(64, value)));
            return stack;
        }, click -> {
            int value = getter.getAsInt();
            int next = step.apply(value, click.rightClick(), click.shift());
            if (next != value) {
                setter.accept(next);
                click.markChanged();
            }
        });
    }

    /** Ten cells filled by the share of the range; without bounds one cell per unit (at most 20). */
    private static String bar(Step step, int value) {
        int filled = step.bounded() ? (int) Math.round(step.fraction(value) * 10) : Math.max(0, Math.min(20, value));
        int empty = step.bounded() ? 10 - filled : 0;
        return "§a" + "■".repeat(filled) + (empty > 0 ? "§8" + "■".repeat(empty) : "");
    }

    /** The caller's lore and, after it, an empty line before the control's own lines. */
    private static List<String> withGap(List<String> lore) {
        List<String> lines = new ArrayList<>(lore);
        if (!lines.isEmpty()) lines.add("");
        return lines;
    }

    static ItemStack stack(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore.stream().<Component>map(Component::literal).toList()));
        return stack;
    }
}
