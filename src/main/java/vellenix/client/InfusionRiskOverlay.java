/*
 * Shows an infusion matrix's risk readout below the crosshair while the player looks at a matrix
 * with revealing gear visible. Each frame, render checks the target, polls the server every 10
 * game ticks, and draws what the latest accepted reply stored. receive fills that shared static
 * state only when the reply matches the current connection, world and position. A reply is shown
 * for 30 ticks, so when replies stop the readout hides instead of going stale.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.InfusionMatrixBlockEntity;
import vellenix.content.InfusionRisk;
import vellenix.content.RevealingGear;
import vellenix.network.InfusionRiskReply;
import vellenix.network.InfusionRiskRequest;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class InfusionRiskOverlay {
	/**
	 * Together with world and connection, this names the query that a reply must answer; all three
	 * are null while nothing is tracked.
	 */
	private static BlockPos target;
	private static ClientLevel world;
	private static Connection connection;
	private static InfusionRisk risk;
	private static AspectAmounts required = new AspectAmounts();
	private static AspectAmounts available = new AspectAmounts();
	private static boolean repeat;
	/**
	 * World time at which the next request may be sent.
	 */
	private static long nextQuery;
	/**
	 * World time after which the last reply counts as stale; 0 until a reply is accepted.
	 */
	private static long expires;

	/**
	 * required and available keep their values, but they are drawn only after a fresh reply,
	 * because risk is reset here and the aspect row sits behind the risk check.
	 */
	private static void clear() {
		target = null;
		world = null;
		connection = null;
		risk = null;
		repeat = false;
		expires = 0L;
		nextQuery = 0L;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		clear();
	}

	public static void receive(InfusionRiskReply packet, Connection remote) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Drops replies meant for an earlier target, world or connection, such as one still in
		// flight after the player looked away.
		if (remote != connection || minecraft.f_91073_ != world || !packet.pos().equals(target))
			return;
		risk = packet.risk();
		repeat = packet.repeat();
		required = packet.required();
		available = packet.available();
		expires = world.m_46467_() + 30L;
	}

	@SubscribeEvent
	public static void render(RenderGuiEvent.Post event) {
		Minecraft minecraft = Minecraft.m_91087_();
		// If any of these checks fails, from a missing level or player to the hit block not
		// holding a matrix, all state is reset so an old reply is never shown for a new target.
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91403_() == null
				|| minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null
				|| !RevealingGear.visible(minecraft.f_91074_, false)
				|| !(minecraft.f_91077_ instanceof BlockHitResult hit)
				|| hit.m_6662_() != HitResult.Type.BLOCK
				|| !(minecraft.f_91073_.m_7702_(hit.m_82425_()) instanceof InfusionMatrixBlockEntity)) {
			clear();
			return;
		}
		// A new block or world restarts tracking and records the connection that replies must
		// arrive on.
		if (world != minecraft.f_91073_ || !hit.m_82425_().equals(target)) {
			clear();
			world = minecraft.f_91073_;
			target = hit.m_82425_();
			connection = minecraft.m_91403_().m_104910_();
		}
		long time = world.m_46467_();
		// Requests go out every 10 ticks while looking, so about three fall within each reply's
		// 30-tick life.
		if (time >= nextQuery) {
			nextQuery = time + 10L;
			TCNetwork.CHANNEL.sendToServer(new InfusionRiskRequest(target));
		}
		if (time > expires)
			return;

		GuiGraphics gui = event.getGuiGraphics();
		int centerX = gui.m_280182_() / 2;
		int y = gui.m_280206_() / 2 + 18;
		// A repeat flag replaces the whole readout with a single centred message.
		if (repeat) {
			MutableComponent text = Component.m_237115_("thaumcraft.infusion.repeat");
			gui.m_280614_(minecraft.f_91062_, text, centerX - minecraft.f_91062_.m_92852_(text) / 2, y, -1, true);
			return;
		}
		if (risk == null)
			return;
		MutableComponent recipe = Component.m_237110_("thaumcraft.infusion.risk", risk.recipe())
				.m_130938_(style -> style.m_178520_(risk.color() & 0xffffff));
		MutableComponent environment = Component.m_237110_("thaumcraft.infusion.stability",
				Long.toString(-(long) risk.environment()));
		environment.m_130938_(style -> style.m_178520_(risk.environment() <= 0 ? 0x55ff55 : 0xff5555));
		MutableComponent message = recipe
				.m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.WHITE))
				.m_7220_(environment);
		gui.m_280614_(minecraft.f_91062_, message, centerX - minecraft.f_91062_.m_92852_(message) / 2, y, -1, true);

		List<Aspect> aspects = required.aspects();
		if (aspects.isEmpty())
			return;
		int width = 0;
		// Each aspect cell is at least 22 pixels wide, or its available/required text plus 4; this
		// sum sets the row width used for centring and scaling.
		for (Aspect aspect : aspects)
			width += Math.max(22, minecraft.f_91062_.m_92895_(available.amount(aspect) + "/" + required.amount(aspect)) + 4);
		// Shrinks the row to fit the screen less 8 pixels each side and never enlarges it: 20
		// cells of 22 on a 300-wide screen give (300-16)/440 ≈ 0.65.
		float scale = Math.min(1.0F, (gui.m_280182_() - 16.0F) / width);
		gui.m_280168_().m_85836_();
		gui.m_280168_().m_252880_(centerX - width * scale / 2.0F, y + 14, 0.0F);
		gui.m_280168_().m_85841_(scale, scale, 1.0F);
		int x = 0;
		RenderSystem.enableBlend();
		for (Aspect aspect : aspects) {
			String amount = available.amount(aspect) + "/" + required.amount(aspect);
			int itemWidth = Math.max(22, minecraft.f_91062_.m_92895_(amount) + 4);
			int tint = aspect.color();
			// The icon is tinted with the aspect's RGB colour, then the tint is reset so the
			// amount text and later icons are untinted.
			gui.m_280246_((tint >> 16 & 0xff) / 255.0F, (tint >> 8 & 0xff) / 255.0F, (tint & 0xff) / 255.0F, 1.0F);
			LegacyGui.blit(gui, aspect.texture(), x, 0, 0.0F, 0.0F, 16, 16, 16, 16);
			gui.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
			gui.m_280168_().m_85836_();
			// The amount is right-aligned 2 pixels inside the cell's right edge, under the
			// 16-pixel icon, and moved forward in depth to draw over it; it turns green once
			// available meets required.
			gui.m_280168_().m_252880_(x + itemWidth - 2, 16.0F, 10.0F);
			gui.m_280056_(minecraft.f_91062_, amount, -minecraft.f_91062_.m_92895_(amount), 0,
					available.amount(aspect) >= required.amount(aspect) ? 0xff55ff55 : 0xffff5555, true);
			gui.m_280168_().m_85849_();
			x += itemWidth;
		}
		gui.m_280168_().m_85849_();
	}

	private InfusionRiskOverlay() {}
}
