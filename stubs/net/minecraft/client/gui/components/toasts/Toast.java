// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface Toast {
    Object f_94894_ = new Object();
    ResourceLocation f_94893_ = new ResourceLocation("textures/gui/toasts.png");

    Visibility m_7172_(GuiGraphics graphics, ToastComponent toasts, long millis);
    default int m_7828_() { return 160; }
    default int m_94899_() { return 32; }

    enum Visibility { SHOW, HIDE }
}
