/*
 * Draws a mob effect's icon from one 18×18 cell of a shared potion sheet, both in the inventory
 * and on the HUD. The cell sits at column × 18 across and 198 + row × 18 down; for example, column
 * 2 and row 1 read from 36, 216. The suppliers are read on every draw, and the int constructor
 * wraps fixed values.
 */
package vellenix.client;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public record LegacyEffectIcon(IntSupplier column,IntSupplier row)implements IClientMobEffectExtensions{
    public LegacyEffectIcon(int column,int row){this(()->column,()->row);}

    private static final ResourceLocation TEXTURE=ResourceLocation.parse("thaumcraft:textures/misc/potions.png");

    @Override public boolean renderInventoryIcon(MobEffectInstance effect,EffectRenderingInventoryScreen<?>screen,GuiGraphics graphics,int x,int y,int z){
        // The icon is shifted down 7 pixels within the inventory effect slot.
        LegacyGui.blit(graphics,TEXTURE,x,y+7,column.getAsInt()*18,198+row.getAsInt()*18,18,18);
        // Returning true reports that the icon was drawn here.
        return true;
    }

    @Override public boolean renderGuiIcon(MobEffectInstance effect,Gui gui,GuiGraphics graphics,int x,int y,float z,float alpha){
        // Tints with the HUD fade alpha, then resets to opaque white so later draws are not faded.
        graphics.m_280246_(1,1,1,alpha);
        LegacyGui.blit(graphics,TEXTURE,x+3,y+3,column.getAsInt()*18,198+row.getAsInt()*18,18,18);
        graphics.m_280246_(1,1,1,1);
        return true;
    }
}
