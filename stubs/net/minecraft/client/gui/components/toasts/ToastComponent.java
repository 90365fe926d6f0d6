// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastComponent: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;

public class ToastComponent {
    private final Minecraft minecraft;
    private final Deque<Toast> queued = new ArrayDeque<>();
    public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }
    public void m_94922_(Toast toast) { queued.add(toast); }
    public Minecraft m_94929_() { return minecraft; }
    public Minecraft getMinecraft() { return minecraft; }
    /**
     * Fixed at 1.0 here, while the game reads it from the notification time option.
     */
    public double m_264542_() { return 1.0; }
}
