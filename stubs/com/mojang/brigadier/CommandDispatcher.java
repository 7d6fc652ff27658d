// Stand-in for Brigadier: the command tree; parses and runs input, and lists completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null, new ArrayList<>());

    public void register(LiteralArgumentBuilder<S> command) {
        root.children().add(command.build());
    }

    /** Runs input (no leading slash); a failed parse or an incomplete command throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(input, input.length(), source, args);
        if (node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return node.command().run(new CommandContext<>(source, args));
    }

    /** The completions for the last (possibly empty) word of input, sorted; none where the input does not parse. */
    public List<String> getCompletions(String input, S source) {
        // The library has no getCompletions; it completes through parse and
        // getCompletionSuggestions.
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        try {
            Map<String, Object> args = new HashMap<>();
            CommandNode<S> node = walk(input, start, source, args);
            for (CommandNode<S> child : node.children()) {
                if (!child.requirement().test(source)) continue;
                if (child.type() == null) {
                    if (child.name().startsWith(partial)) out.add(child.name());
                } else if (child.suggestions() != null) {
                    out.addAll(child.suggestions().getSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(input, start)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        List<String> sorted = new ArrayList<>(out);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        return sorted;
    }

    /** Follows space-separated words from the root up to end; literals are tried before arguments, hidden nodes skipped. */
    private CommandNode<S> walk(String input, int end, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int pos = 0;
        while (pos < end) {
            int stop = input.indexOf(' ', pos);
            if (stop < 0) stop = input.length();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.children()) {
                if (!child.requirement().test(source)) continue;
                if (child.type() == null) {
                    if (input.substring(pos, stop).equals(child.name())) next = child;
                } else {
                    if (child.type().greedy()) stop = input.length();
                    // The first argument child whose type parses is taken at once, whereas the
                    // library parses every relevant child and keeps the best result.
                    try {
                        args.put(child.name(), child.type().parse(input.substring(pos, stop)));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = new CommandSyntaxException(e.getMessage(), input, pos);
                    }
                }
                if (next != null) break;
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command"
                    : "Incorrect argument for command", input, pos);
            }
            node = next;
            pos = stop + 1;
        }
        return node;
    }
}
