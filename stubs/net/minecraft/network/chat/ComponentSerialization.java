// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    /** A component is stored as its plain text. */
    public static final Codec<Component> CODEC = Codec.STRING.xmap(Component::literal, Component::getString);

    private ComponentSerialization() {}
}
