/*
 * Draws the warp gauge while the player holds the sanity checker in either hand, no screen is open
 * and the GUI isn't hidden. It reads the three warp kinds from the client knowledge snapshot,
 * sizes them through SanityGauge, and layers a background, tinted temporary, sticky and permanent
 * segments, a frame and, when saturated, an extra overlay.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.SanityGauge;
import vellenix.content.TCItems;
import vellenix.research.PlayerKnowledge;

public class SanityCheckerHud {
	private static final ResourceLocation HUD = ResourceLocation.parse("thaumcraft:textures/gui/hud.png");

	private SanityCheckerHud() {
	}

	public static void render(GuiGraphics graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui || !minecraft.player.getMainHandItem().is(TCItems.SANITY_CHECKER.get()) && !minecraft.player.getOffhandItem().is(TCItems.SANITY_CHECKER.get())) {
			return;
		}
		PlayerKnowledge knowledge = ClientKnowledge.snapshot().orElse(null);
		if (knowledge == null) {
			return;
		}
		int permanent = knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT);
		int sticky = knowledge.warp(PlayerKnowledge.WarpKind.STICKY);
		int temporary = knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY);
		SanityGauge gauge = SanityGauge.of(permanent, sticky, temporary);
		LegacyGui.blit(graphics, HUD, 1, 1, 152, 0, 20, 76);
		// Segments stack as temporary, sticky, permanent, each starting past the ones before plus
		// the gauge gap, both on screen and in the texture; a kind at zero draws nothing.
		if (temporary > 0) {
			graphics.setColor(1F, 0.5F, 1F, 1F);
			LegacyGui.blit(graphics, HUD, 7, 21 + gauge.gap(), 200, gauge.gap(), 8, gauge.temporary() + gauge.gap());
		}
		if (sticky > 0) {
			graphics.setColor(0.75F, 0F, 0.75F, 1F);
			LegacyGui.blit(graphics, HUD, 7, 21 + gauge.temporary() + gauge.gap(), 200, gauge.temporary() + gauge.gap(), 8, gauge.temporary() + gauge.sticky() + gauge.gap());
		}
		if (permanent > 0) {
			graphics.setColor(0.5F, 0F, 0.5F, 1F);
			LegacyGui.blit(graphics, HUD, 7, 21 + gauge.temporary() + gauge.sticky() + gauge.gap(), 200, gauge.temporary() + gauge.sticky() + gauge.gap(), 8, 48);
		}
		// Tint is reset so the frame and overlay are drawn untinted.
		graphics.setColor(1F, 1F, 1F, 1F);
		LegacyGui.blit(graphics, HUD, 1, 1, 176, 0, 20, 76);
		if (gauge.saturated()) {
			LegacyGui.blit(graphics, HUD, 1, 1, 216, 0, 20, 16);
		}
	}
}
