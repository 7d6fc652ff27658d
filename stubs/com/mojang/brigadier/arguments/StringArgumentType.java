// Stand-in for Brigadier: string arguments, one plain word or the greedy rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public boolean greedy() { return greedy; }

    /** A word holds only 0-9 A-Z a-z _ - . + (as in the game); a greedy string anything. */
    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (!greedy && !word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Expected a word, found '" + word + "'");
        return word;
    }
}
