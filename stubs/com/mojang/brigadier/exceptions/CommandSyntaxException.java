// Stand-in for brigadier (the game's command library): only the members this mod and the game stand-in call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Error with the input position, e.g. "Invalid integer 'x' at position 7: ...set x<--[HERE]". */
    public static CommandSyntaxException at(String message, String input, int cursor) {
        return new CommandSyntaxException(new LiteralMessage(message), input, cursor);
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message.getString();
        int c = Math.min(cursor, input.length());
        return message.getString() + " at position " + c + ": "
                + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
