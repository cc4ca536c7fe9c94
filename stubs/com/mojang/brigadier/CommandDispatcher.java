// Stand-in for brigadier (the game's command library): only the members this mod and the game stand-in call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Words are separated by single spaces. At each node the next word selects the literal child of
 * that name if there is one, otherwise every argument child is tried and the one that gets
 * furthest wins. Children whose requires() refuses the source are treated as absent.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Registering a literal that already exists merges the new children into the existing node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // The node returned is the one held in the tree after merging, while Brigadier returns the
        // freshly built node, which is not the tree's node when the literal already existed.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (!parse.getExceptions().isEmpty()) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(context.getNodes().isEmpty() ? "Unknown or incomplete command"
                    : "Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        Command<S> command = context.getCommand();
        if (command == null)
            throw CommandSyntaxException.at("Unknown or incomplete command", reader.getString(), reader.getCursor());
        return command.run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, input, 0, source, new LinkedHashMap<>(), new ArrayList<>(), 0);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int pos, S source,
                                       Map<String, Object> args, List<CommandNode<S>> nodes, int parsedEnd) {
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, input, pos)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            StringReader reader = new StringReader(input);
            reader.setCursor(pos);
            ParseResults<S> candidate;
            try {
                child.parse(reader, childArgs);
                int end = reader.getCursor();
                if (end < input.length() && input.charAt(end) != ' ')
                    throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", input, end);
                List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
                childNodes.add(child);
                candidate = end + 1 < input.length()
                        ? parseNodes(child, input, end + 1, source, childArgs, childNodes, end)
                        : result(source, input, childArgs, childNodes, end, Map.of());
            } catch (CommandSyntaxException e) {
                candidate = result(source, input, args, nodes, parsedEnd, Map.of(child, e));
            }
            if (best == null || score(candidate) > score(best)) best = candidate;
        }
        return best != null ? best : result(source, input, args, nodes, parsedEnd, Map.of());
    }

    /** Fully read beats partly read, then further beats shorter, then no error beats an error. */
    private long score(ParseResults<S> p) {
        // Brigadier ranks candidates only by whether they read to the end and then by whether they
        // are free of errors, with ties keeping child order; this stub also ranks by how far the
        // reader got, and that counts for more than errors.
        return (p.getReader().canRead() ? 0 : 1L << 40) + 2L * p.getReader().getCursor() + (p.getExceptions().isEmpty() ? 1 : 0);
    }

    private ParseResults<S> result(S source, String input, Map<String, Object> args, List<CommandNode<S>> nodes,
                                   int cursor, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return new ParseResults<>(new CommandContext<>(source, input, args, nodes), reader, exceptions);
    }

    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, String input, int pos) {
        int space = input.indexOf(' ', pos);
        CommandNode<S> literal = node.getChild(input.substring(pos, space < 0 ? input.length() : space));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /** Suggestions for the word under {@code cursor}: the children of the last node completed before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String input = parse.getReader().getString().substring(0, cursor);
        S source = parse.getContext().getSource();
        CommandNode<S> node = root;
        int pos = 0;
        Map<String, Object> args = new LinkedHashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>();
        walk:
        while (true) {
            for (CommandNode<S> child : relevantChildren(node, input, pos)) {
                if (!child.canUse(source)) continue;
                Map<String, Object> childArgs = new LinkedHashMap<>(args);
                StringReader reader = new StringReader(input);
                reader.setCursor(pos);
                try {
                    child.parse(reader, childArgs);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                int end = reader.getCursor();
                if (end < input.length() && input.charAt(end) == ' ') {
                    node = child;
                    pos = end + 1;
                    args = childArgs;
                    nodes.add(child);
                    continue walk;
                }
            }
            break;
        }
        CommandContext<S> context = new CommandContext<>(source, input, args, nodes);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, pos)));
            } catch (CommandSyntaxException ignored) {
                // a provider that fails just offers nothing
            }
        }
        // The children's lists are only concatenated here, while Brigadier merges them with
        // Suggestions.merge, which drops duplicates and sorts them.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v -> new Suggestions(
                futures.stream().flatMap(f -> f.join().getList().stream()).toList()));
    }
}
