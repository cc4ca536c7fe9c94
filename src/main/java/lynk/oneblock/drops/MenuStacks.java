package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Shared stack builders for the menu GUIs.
 */
public final class MenuStacks {
    private MenuStacks() {}

    /** an item stack with a count clamped to 1..64, a custom name and lore lines */
    public static ItemStack of(Item icon, int count, String name, List<String> loreLines) {
        ItemStack stack = new ItemStack(icon);
        // Out-of-range counts are clamped. Example: 0 becomes 1, and 100 becomes 64.
        stack.setCount(Math.max(1, Math.min(64, count)));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> lore = new ArrayList<>(loreLines.size());
        for (String line : loreLines) lore.add(Component.literal(line));
        // With no lore lines, no lore component is set at all.
        if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /** forces the enchantment glint on the stack and returns it */
    public static ItemStack glint(ItemStack stack) {
        // Mutates the given stack in place. The return value is the same instance.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }
}
