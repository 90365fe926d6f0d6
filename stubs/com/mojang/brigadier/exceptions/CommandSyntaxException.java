// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: only what this mod calls, with plain bodies.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final com.mojang.brigadier.Message message;
    private final String input;
    private final int cursor;
    public CommandSyntaxException(com.mojang.brigadier.Message message) { this(message, null, -1); }
    public CommandSyntaxException(com.mojang.brigadier.Message message, String input, int cursor) { super(message.getString(), null, false, false); this.message = message; this.input = input; this.cursor = cursor; }
    /**
     * Shows all input before the cursor; Brigadier keeps only the last ten characters, after
     * "...".
     */
    public String getMessage() { return input == null || cursor < 0 ? message.getString() : message.getString() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]"; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
