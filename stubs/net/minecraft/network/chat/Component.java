// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and its siblings. */
    String getString();
    Style getStyle();

    static MutableComponent literal(String text) { return new MutableComponent(text); }
    /** No language files are loaded, so a translatable text shows its key. */
    static MutableComponent translatable(String key) { return new MutableComponent(key); }
    static MutableComponent empty() { return new MutableComponent(""); }
}
