// Stand-in for Minecraft's RegistryEntryList (class_6885): a fixed list of registry entries.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public interface class_6885<T> extends Iterable<class_6880<T>> {
    boolean method_40241(class_6880<T> entry);

    @SafeVarargs
    static <T> class_6886<T> method_40246(class_6880<T>... entries) {
        return new class_6886<>(List.of(entries));
    }

    final class class_6886<T> implements class_6885<T> {
        private final List<class_6880<T>> entries;

        public class_6886(List<? extends class_6880<T>> entries) {
            this.entries = List.copyOf(entries);
        }

        @Override
        public boolean method_40241(class_6880<T> entry) {
            for (class_6880<T> e : entries) {
                // Also matches another entry holding the same value; the game's direct list checks
                // entry equality only.
                if (e == entry || e.comp_349() == entry.comp_349()) return true;
            }
            return false;
        }

        public int size() {
            return entries.size();
        }

        @Override
        public Iterator<class_6880<T>> iterator() {
            return entries.iterator();
        }

        @Override
        public String toString() {
            return "Direct" + entries;
        }
    }
}
