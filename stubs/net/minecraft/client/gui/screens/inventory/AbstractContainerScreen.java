// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected Slot f_97734_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = title;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override protected void m_7856_() { f_97735_ = (f_96543_ - f_97726_) / 2; f_97736_ = (f_96544_ - f_97727_) / 2; }
    /**
     * Never sets f_97734_, so getSlotUnderMouse stays null, unlike the game, which finds the
     * hovered slot while rendering.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { m_7286_(graphics, partialTick, mouseX, mouseY); super.m_88315_(graphics, mouseX, mouseY, partialTick); m_280003_(graphics, mouseX, mouseY); }
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { }
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { }
    protected void m_181908_() { }
    @Override public void m_86600_() { m_181908_(); }
    protected boolean m_97805_(int keyCode, int scanCode) { return false; }
    /**
     * Slot clicks and drags do nothing here, where the game moves items between slots.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    /**
     * Only Escape closes the screen here, while the game also closes it on the inventory key.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return super.m_7933_(keyCode, scanCode, modifiers); }
    @Override public void m_7379_() { super.m_7379_(); }
    @Override public void m_7861_() { }
    @Override public boolean m_7043_() { return false; }
    @Override public T m_6262_() { return f_97732_; }
    public Slot getSlotUnderMouse() { return f_97734_; }
    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
}
