// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Set;
import java.util.EnumSet;
import net.minecraft.ChatFormatting;

public record Style(Set<ChatFormatting> formats, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(Set.of(), null);

    public Style withClickEvent(ClickEvent event) { return new Style(formats, event); }
    public Style applyFormat(ChatFormatting format) {
        Set<ChatFormatting> set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        set.add(format);
        return new Style(set, clickEvent);
    }
}
