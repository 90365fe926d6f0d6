// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: only what this mod calls, with plain bodies.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
}
