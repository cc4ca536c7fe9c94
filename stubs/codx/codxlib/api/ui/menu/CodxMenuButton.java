// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api.ui.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

/** A menu slot: an icon drawn on every redraw and an optional click handler. */
public final class CodxMenuButton {
    private final Supplier<ItemStack> icon;
    private final Consumer<CodxMenuClick> onClick;

    private CodxMenuButton(Supplier<ItemStack> icon, Consumer<CodxMenuClick> onClick) {
        this.icon = Objects.requireNonNull(icon, "icon");
        this.onClick = onClick;
    }

    /** onClick may be null for a button that only shows something. */
    public static CodxMenuButton of(Supplier<ItemStack> icon, Consumer<CodxMenuClick> onClick) {
        return new CodxMenuButton(icon, onClick);
    }

    ItemStack icon() {
        ItemStack stack = icon.get();
        return stack == null ? ItemStack.EMPTY : stack;
    }

    Consumer<CodxMenuClick> onClick() { return onClick; }

    /**
     * How a number control moves: a left click subtracts {@code small}, a right click adds it,
     * shift uses {@code big}; the result is kept within the bounds and shown through the format.
     */
    public static final class Step {
        private final int small, big, min, max;
        private final IntFunction<String> format;

        private Step(int small, int big, int min, int max, IntFunction<String> format) {
            if (small <= 0 || big <= 0) throw new IllegalArgumentException("steps must be positive: " + small + ", " + big);
            if (min > max) throw new IllegalArgumentException("empty range: " + min + ".." + max);
            this.small = small;
            this.big = big;
            this.min = min;
            this.max = max;
            this.format = Objects.requireNonNull(format, "format");
        }

        public static Step of(int small) {
            return of(small, small);
        }

        public static Step of(int small, int big) {
            return new Step(small, big, Integer.MIN_VALUE, Integer.MAX_VALUE, String::valueOf);
        }

        public Step min(int min) {
            return new Step(small, big, min, max, format);
        }

        public Step range(int min, int max) {
            return new Step(small, big, min, max, format);
        }

        public Step format(IntFunction<String> format) {
            return new Step(small, big, min, max, format);
        }

        int apply(int value, boolean up, boolean shift) {
            long delta = shift ? big : small;
            long next = (long) value + (up ? delta : -delta);
            return (int) Math.max(min, Math.min(max, next));
        }

        String format(int value) {
            return format.apply(value);
        }

        boolean bounded() {
            return min != Integer.MIN_VALUE && max != Integer.MAX_VALUE;
        }

        /** Share of the range filled by value, 0..1 (bounded steps only). */
        double fraction(int value) {
            return max == min ? 1 : Math.max(0, Math.min(1, ((double) value - min) / ((double) max - min)));
        }

        /** Lore lines telling the controls and bounds. */
        List<String> controls() {
            List<String> lines = new ArrayList<>();
            lines.add("§7Left-click: §c−" + small + " §7· Right-click: §a+" + small);
            if (big != small) lines.add("§7Shift-click: §c−" + big + " §7/ §a+" + big);
            if (bounded()) lines.add("§8Range: " + format(min) + " – " + format(max));
            else if (min != Integer.MIN_VALUE) lines.add("§8Minimum: " + format(min));
            return lines;
        }
    }
}
