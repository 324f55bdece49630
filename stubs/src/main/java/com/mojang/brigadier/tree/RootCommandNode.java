// Stand-in for Brigadier's RootCommandNode: the top of a dispatcher's tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null, null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parseToken(StringReader reader, Map<String, Object> arguments) {
    }
}
