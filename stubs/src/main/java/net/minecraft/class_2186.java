// Stand-in for Minecraft's EntityArgumentType (class_2186): a player argument, one name (or @s/@p) resolved when read.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NOT_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only the selector name is read here; Minecraft also parses bracketed selector options
        // and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return "@" + reader.readUnquotedString();
        }
        return reader.readUnquotedString();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        class_3222 player = null;
        // @p gives the source's own player here, while Minecraft picks the nearest player; @a, @e
        // and @r find no one, though Minecraft resolves them.
        if (target.equals("@s") || target.equals("@p")) {
            player = (class_3222) source.method_44023();
        } else if (!target.startsWith("@")) {
            player = source.getServer().method_3760().getPlayerByName(target);
        }
        if (player == null) {
            throw NOT_FOUND.create();
        }
        return player;
    }
}
