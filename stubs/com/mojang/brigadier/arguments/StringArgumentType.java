// Stand-in for brigadier (the game's command library): only the members this mod and the game stand-in call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    /**
     * There is no GREEDY_PHRASE here, unlike the real enum.
     */
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    /** Letters, digits and _ - . + only. */
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    /** A word, or a quoted phrase. */
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() { return type; }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case SINGLE_WORD: {
                int start = reader.getCursor();
                String word = reader.readUnquotedString();
                // An empty word throws here, while the real StringArgumentType returns the empty
                // string.
                if (word.isEmpty()) throw CommandSyntaxException.at("Expected a word", reader.getString(), start);
                return word;
            }
            default:
                return reader.readString();
        }
    }
}
