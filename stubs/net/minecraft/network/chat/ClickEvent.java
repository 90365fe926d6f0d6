// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

public class ClickEvent {
    /**
     * Action and value are stored with no getters, unlike Minecraft's getAction and getValue.
     */
    private final Action action;
    private final String value;
    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }
    @Override public boolean equals(Object o) { return this == o || o instanceof ClickEvent c && action == c.action && java.util.Objects.equals(value, c.value); }
    @Override public int hashCode() { return java.util.Objects.hash(action, value); }
}
