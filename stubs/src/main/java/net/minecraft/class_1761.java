// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab whose entries come from ItemGroupEvents.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public class class_1761 {
    public static final class_5321<class_2378<class_1761>> REGISTRY_KEY =
            class_5321.method_29180(class_2960.method_60655("minecraft", "item_group"));

    private final class_5321<class_1761> key;
    private final class_2561 title;

    public class_1761(class_5321<class_1761> key, class_2561 title) {
        this.key = key;
        this.title = title;
    }

    public class_5321<class_1761> key() {
        return key;
    }

    public class_2561 title() {
        return title;
    }

    /** The tab's items, collected afresh from the entry listeners (as when the tab is opened). */
    public List<class_1799> entries() {
        List<class_1799> stacks = new ArrayList<>();
        ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(new FabricItemGroupEntries(item -> stacks.add(new class_1799(item))));
        return stacks;
    }

    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
