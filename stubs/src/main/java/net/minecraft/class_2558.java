// Stand-in for Minecraft's ClickEvent (class_2558): an action and its value.
package net.minecraft;

import java.util.Objects;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 other && action == other.action && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return action + " " + value;
    }

    /**
     * Minecraft's action enum also has open_url, copy_to_clipboard and others; only these two
     * exist here.
     */
    public enum class_2559 {
        field_11750("run_command"),
        field_11745("suggest_command");

        private final String readableName;

        class_2559(String readableName) {
            this.readableName = readableName;
        }

        public String readableName() {
            return readableName;
        }

        @Override
        public String toString() {
            return readableName;
        }
    }
}
