/*
 * Builds wand tooltip lines on the client from the stack's stored vis, the local player's
 * consumption modifiers and the attached focus. For each primal found in the stack's tag, append
 * formats its vis in hundredths and writes either a full line or a piece of one shared compact
 * line. The capacity line is built last but is inserted where the tooltip ended on entry, so it
 * appears first. When AspectTooltips reports enabled, only the capacity and focus name are added.
 */
package vellenix.client;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.CastingWandItem;
import vellenix.content.WandFocusItem;

/** Adds a wand's capacity and vis contents to its tooltip - one line per primal aspect with its cost modifier when shift is held, otherwise a compact line of amounts and the average cost, plus the attached focus's name and, with shift, its upgrades. */
public class WandTooltip {
	private WandTooltip() {
	}

	public static void append(ItemStack stack, List<Component> tooltip, TooltipFlag flags) {
		CastingWandItem wand = (CastingWandItem) stack.m_41720_();
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		DecimalFormat amountFormat = new DecimalFormat("#######.##");
		boolean shift = Screen.m_96638_();

		// Records where this method's lines begin, so the capacity line built after the loop can
		// be inserted ahead of them.
		int capLine = tooltip.size();
		int storedPrimals = 0;
		int modifierTotal = 0;
		MutableComponent compactLine = Component.m_237119_();

		ItemStack focusStack = WandFocusItem.attached(stack);
		// In this mode the vis breakdown is skipped entirely and the method returns early.
		if (AspectTooltips.enabled()) {
			MutableComponent capacityLine = Component.m_237115_("item.capacity.text")
					.m_130940_(ChatFormatting.GOLD).m_130946_(" " + wand.capacity(stack) / 100);
			tooltip.add(capacityLine);
			if (!focusStack.m_41619_()) {
				tooltip.add(focusStack.m_41786_().m_6881_()
						.m_130944_(ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.GREEN));
			}
			return;
		}
		// With no focus the cost map is empty, so every focus cost below reads as 0.
		Map<Aspect, Integer> costs = focusStack.m_41619_() ? Map.of()
				: ((WandFocusItem) focusStack.m_41720_()).costs(focusStack);

		for (Aspect primal : TCAspects.catalog().primals()) {
			// Primals missing from the tag are skipped and don't count toward the average.
			if (stack.m_41782_() && stack.m_41783_().m_128441_(primal.tag())) {
				float mod = wand.consumptionModifier(stack, player, primal, false);
				// The compound assignment truncates to int: a mod of 0.835 adds 83 to a whole
				// total.
				modifierTotal += 100 * mod;
				storedPrimals++;
				// Vis 12345 shows as 123.45; the pattern drops trailing zeros, so 1200 shows as
				// 12.
				String amountText = amountFormat.format((float) wand.vis(stack, primal) / 100);
				if (shift) {
					MutableComponent aspectLine = Component.m_237113_(" " + primal.displayName())
							.m_130938_(s -> s.m_178520_(primal.color()))
							.m_7220_(Component.m_237113_(" x " + amountText + ", (" + amountFormat.format(mod * 100) + "% ")
									.m_130940_(ChatFormatting.RESET))
							.m_7220_(Component.m_237115_("tc.vis.cost")).m_130946_(")");
					int focusCost = costs.getOrDefault(primal, 0);
					// A focus cost of 500 at a mod of 0.9 shows 4.5; the label key depends on
					// whether the focus charges per tick.
					if (focusCost > 0) {
						aspectLine.m_130946_(", " + amountFormat.format(focusCost * mod / 100f) + " ")
								.m_7220_(Component.m_237115_(((WandFocusItem) focusStack.m_41720_()).costPerTick(focusStack)
										? "item.Focus.cost2" : "item.Focus.cost1"));
					}
					tooltip.add(aspectLine);
				} else {
					// The separator goes only before the second and later amounts.
					if (storedPrimals > 1) {
						compactLine.m_130946_(" | ");
					}
					compactLine.m_7220_(Component.m_237113_(amountText).m_130938_(s -> s.m_178520_(primal.color())));
				}
			}
		}
		MutableComponent capacityLine = Component.m_237115_("item.capacity.text")
				.m_130940_(ChatFormatting.GOLD).m_130946_(" " + wand.capacity(stack) / 100);
		// Requiring storedPrimals > 0 keeps the average from dividing by zero. The average uses integer
		// division, so a total of 250 over 3 aspects shows 83%.
		if (!shift && storedPrimals > 0) {
			capacityLine.m_7220_(Component.m_237113_(" (" + (modifierTotal / storedPrimals) + "% ").m_130940_(ChatFormatting.RESET))
					.m_7220_(Component.m_237115_("tc.vis.costavg")).m_130946_(")");
			tooltip.add(compactLine);
		}
		// In shift mode the capacity line carries no average.
		tooltip.add(capLine, capacityLine);

		if (!focusStack.m_41619_()) {
			tooltip.add(focusStack.m_41786_().m_6881_()
					.m_130944_(ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.GREEN));
			if (shift) {
				((WandFocusItem) focusStack.m_41720_()).appendUpgrades(focusStack, tooltip);
			}
		}
	}
}
