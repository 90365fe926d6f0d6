/*
 * Draws the arcane bore's container screen: a fixed background, a warning icon when the bore's
 * pick is one use from breaking, and a half-scale text panel listing width, speed and any dowsing,
 * fortune or silk touch traits. The panel text comes from ArcaneBoreEquipment.inspect, which is
 * given the bore's focus and pick read from the menu on every background draw, so the panel
 * follows item changes without extra state.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.ArcaneBoreEquipment;
import vellenix.content.ArcaneBoreMenu;

public class ArcaneBoreScreen extends AbstractContainerScreen<ArcaneBoreMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_arcanebore.png");

    public ArcaneBoreScreen(ArcaneBoreMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These two values are the width and height of the background region copied from the
        // texture below, so they must match the layout drawn in that texture.
        f_97726_ = 176;
        f_97727_ = 141;
    }

    /**
     * Overridden with an empty body, so this pass draws nothing and all text comes from the
     * background method.
     */
    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        var bore = f_97732_.bore();
        var pick = bore.pick();
        var equipment = ArcaneBoreEquipment.inspect(bore.focus(), pick);
        // Warn when the pick is one use away from breaking
        if (!pick.m_41619_() && pick.m_41773_() + 1 >= pick.m_41776_())
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + 74, f_97736_ + 18, 184, 0, 16, 16);
        var pose = graphics.m_280168_();
        pose.m_85836_();
        // Moves the origin to the panel at left + 112, top + 8 and then halves the scale, so every
        // offset below is in unscaled units: a row step of 9 covers 4.5 screen pixels.
        pose.m_252880_(f_97735_ + 112, f_97736_ + 8, 505);
        pose.m_85841_(0.5F, 0.5F, 1);
        graphics.m_280614_(f_96547_, Component.m_237110_("thaumcraft.bore.width", new Object[]{equipment.width()}), 0, 0, 0xFFFFFF, true);
        graphics.m_280614_(f_96547_, Component.m_237110_("thaumcraft.bore.speed", new Object[]{equipment.speed()}), 0, 10, 0xFFFFFF, true);
        graphics.m_280614_(f_96547_, Component.m_237115_("thaumcraft.bore.properties"), 0, 24, 0xFFFFFF, true);
        // Trait rows start at 34 and advance by 9 only after a line is drawn, so present traits
        // stack without gaps; with no dowsing, fortune 2 and silk touch, fortune lands at 34 and
        // silk touch at 43.
        var row = 34;
        if (equipment.dowsing()) {
            graphics.m_280614_(f_96547_, Component.m_237115_("thaumcraft.bore.clusters"), 4, row, 0xC0C0C0, true);
            row += 9;
        }
        if (equipment.fortune() > 0) {
            graphics.m_280614_(f_96547_, Component.m_237115_("enchantment.minecraft.fortune").m_130946_(" " + equipment.fortune()), 4, row, 0xEEC64A, true);
            row += 9;
        }
        if (equipment.silk())
            graphics.m_280614_(f_96547_, Component.m_237115_("enchantment.minecraft.silk_touch"), 4, row, 0x8080FF, true);
        pose.m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
