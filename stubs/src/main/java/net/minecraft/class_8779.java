// Stand-in for Minecraft's AdvancementEntry (class_8779): one advancement read from data/*/advancement/*.json.
package net.minecraft;

import java.util.List;

public final class class_8779 {
    private final class_2960 id;
    private final List<String> criteria;
    private final List<List<String>> requirements;
    private final class_2561 title;
    private final boolean announce;

    public class_8779(class_2960 id, List<String> criteria, List<List<String>> requirements, class_2561 title, boolean announce) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
        this.requirements = requirements.stream().map(List::copyOf).toList();
        this.title = title;
        this.announce = announce;
    }

    public class_2960 id() {
        return id;
    }

    public List<String> criteria() {
        return criteria;
    }

    /** Every inner list needs one obtained criterion. */
    public List<List<String>> requirements() {
        return requirements;
    }

    /** The display title, or null when the advancement has no display. */
    public class_2561 title() {
        return title;
    }

    public boolean announceToChat() {
        return announce && title != null;
    }
}
