// Stand-in for Minecraft's Text (class_2561): only what this mod calls, plus readable accessors.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;
import java.util.function.BiConsumer;

public interface class_2561 extends Message {
    /** The text as a player reads it: translation keys resolved, siblings appended. */
    @Override
    String getString();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    class_5250 method_27661();

    /** Visits each plain-string part with its effective style (for the console). */
    default void forEachPart(BiConsumer<class_2583, String> visitor) {
        visitor.accept(getStyle(), getString());
    }

    static class_5250 method_43470(String text) {
        return class_5250.literalOf(text);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatableOf(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatableOf(key, args);
    }

    static class_5250 method_43473() {
        return class_5250.literalOf("");
    }
}
