// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line through it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the literal's tree under the root (merging with a same-named command) and returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        return inTree instanceof LiteralCommandNode<S> literal ? literal : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(input, source);
        // When the reached node has no command, Brigadier's execute throws its "Unknown command"
        // error; this stub uses a different message.
        Command<S> command = parsed.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), input, input.length());
        }
        return command.run(new CommandContext<>(source, input, parsed.arguments()));
    }

    public int execute(StringReader reader, S source) throws CommandSyntaxException {
        return execute(reader.getRemaining(), source);
    }

    /** The node the whole input leads to and the arguments read on the way; throws the most telling error otherwise. */
    public Parsed<S> parse(String input, S source) throws CommandSyntaxException {
        // Throws as soon as nothing matches; Brigadier's parse instead returns its results with
        // the errors kept inside, and only execute throws.
        Failure failure = new Failure();
        Parsed<S> parsed = parseChildren(root, input, 0, source, new LinkedHashMap<>(), failure);
        if (parsed != null) return parsed;
        throw failure.best != null ? failure.best
                : new CommandSyntaxException(new LiteralMessage("Unknown command"), input, 0);
    }

    public record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    private Parsed<S> parseChildren(CommandNode<S> parent, String input, int start, S source,
                                    Map<String, Object> arguments, Failure failure) {
        String rest = input.substring(start);
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = parent.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : parent.getChildren()) {
                if (child instanceof ArgumentCommandNode) candidates.add(child);
            }
        }
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parseToken(reader, args);
            } catch (CommandSyntaxException e) {
                failure.offer(e, true);
                continue;
            }
            // Brigadier reports this case as expecting whitespace to end one argument; the stub's
            // message is worded differently.
            if (reader.canRead() && reader.peek() != ' ') {
                failure.offer(new CommandSyntaxException(new LiteralMessage("Unexpected characters after argument"),
                        input, reader.getCursor()), true);
                continue;
            }
            if (!reader.canRead()) {
                return new Parsed<>(child, args);
            }
            reader.skip();
            // A redirect is simply followed here; Brigadier also applies the node's modifier and
            // fork at this point.
            CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
            Parsed<S> parsed = parseChildren(next, input, reader.getCursor(), source, args, failure);
            if (parsed != null) return parsed;
        }
        String message = start == 0 ? "Unknown command" : "Incorrect argument for command";
        failure.offer(new CommandSyntaxException(new LiteralMessage(message), input, start), false);
        return null;
    }

    // Keeps the error that got furthest into the input; a specific error beats a generic one at the same place.
    private static final class Failure {
        CommandSyntaxException best;
        boolean bestSpecific;

        void offer(CommandSyntaxException e, boolean specific) {
            if (best == null || e.getCursor() > best.getCursor()
                    || (e.getCursor() == best.getCursor() && specific && !bestSpecific)) {
                best = e;
                bestSpecific = specific;
            }
        }
    }
}
