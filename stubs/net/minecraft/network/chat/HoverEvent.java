// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    /**
     * No getters here, unlike Minecraft's getAction and getValue(Action).
     */
    private final Object value;
    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }
    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        private final String name;
        public Action(String name) { this.name = name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
    @Override public boolean equals(Object o) { return this == o || o instanceof HoverEvent h && action == h.action && java.util.Objects.equals(value, h.value); }
    @Override public int hashCode() { return java.util.Objects.hash(action, value); }
}
