// Stand-in for Brigadier: an argument's parser; a greedy one takes the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    default boolean greedy() { return false; }
}
