// Stand-in for Brigadier: the shared part of node builders (children, requirement, command).
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument.build());
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /** Literal children first, so a literal wins over an argument that would also parse the word. */
    protected CommandNode<S> node(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions) {
        List<CommandNode<S>> sorted = new ArrayList<>(children);
        sorted.sort((a, b) -> Boolean.compare(a.type() != null, b.type() != null));
        return new CommandNode<>(name, type, requirement, command, suggestions, sorted);
    }
}
