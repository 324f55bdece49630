// Stand-in for Minecraft's AdvancementProgress (class_167): which criteria of one advancement a player has.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike Minecraft's progress, which keeps when each criterion was obtained, this stub keeps only
 * criterion names.
 */
public class class_167 {
    private final class_8779 advancement;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(class_8779 advancement) {
        this.advancement = advancement;
    }

    public boolean method_740() {
        for (List<String> group : advancement.requirements()) {
            boolean any = false;
            for (String criterion : group) {
                if (obtained.contains(criterion)) {
                    any = true;
                    break;
                }
            }
            if (!any) return false;
        }
        return true;
    }

    public Iterable<String> method_731() {
        List<String> left = new ArrayList<>();
        for (String criterion : advancement.criteria()) {
            if (!obtained.contains(criterion)) left.add(criterion);
        }
        return left;
    }

    /** Marks a criterion obtained; false when unknown or already obtained. */
    public boolean obtain(String criterion) {
        return advancement.criteria().contains(criterion) && obtained.add(criterion);
    }

    public Collection<String> obtainedCriteria() {
        return List.copyOf(obtained);
    }
}
