/*
 * Restyles item tooltip lines so thaumcraft vis-cost modifiers read as signed percentages and warp
 * and runic shield modifiers get their own colours, recursing into sibling components so nested
 * lines are handled too.
 */
package vellenix.client;

import java.text.DecimalFormat;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class RunicTooltip {
	private RunicTooltip() {
	}

	/**
	 * Lowest priority lets this run after other handlers have added their lines, so those
	 * attribute lines are restyled as well.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tooltip(ItemTooltipEvent event) {
		List<Component> lines = event.getToolTip();
		for (int i = 0; i < lines.size(); i++) {
			lines.set(i, style(lines.get(i)));
		}
	}

	private static Component style(Component line) {
		if (line.getContents() instanceof TranslatableContents text) {
			if (text.getKey().startsWith("attribute.modifier.") && text.getArgs().length >= 2 && text.getArgs()[1] instanceof Component name && name.getContents() instanceof TranslatableContents attribute) {
				String key = attribute.getKey();
				if (key.startsWith("attribute.name.thaumcraft.") && key.endsWith("vis_cost")) {
					try {
						// Commas are stripped before parsing, and a key ending in .0 has its value
						// scaled by 100: argument 0.15 under such a key without .plus. becomes
						// "-15% " followed by the name, in blue.
						double value = Double.parseDouble(text.getArgs()[0].toString().replace(",", ""));
						if (text.getKey().endsWith(".0")) {
							value *= 100;
						}
						boolean increase = text.getKey().contains(".plus.");
						return Component.literal((increase ? "+" : "-") + new DecimalFormat("0.##").format(value) + "% ").append(name.copy()).withStyle(increase ? ChatFormatting.RED : ChatFormatting.BLUE);
					} catch (NumberFormatException ignored) {
						// An unparseable number leaves the line as it was.
						return line;
					}
				}
				if (key.equals("attribute.name.thaumcraft.warp")) {
					return line.copy().withStyle(ChatFormatting.DARK_PURPLE);
				}
				if (key.equals("attribute.name.thaumcraft.runic_shield")) {
					return line.copy().withStyle(ChatFormatting.YELLOW);
				}
			}
		}
		if (line.getSiblings().isEmpty()) {
			return line;
		}
		// Siblings are rebuilt from the restyled originals, one nesting level per recursive call.
		MutableComponent copy = line.copy();
		copy.getSiblings().clear();
		for (Component sibling : line.getSiblings()) {
			copy.append(style(sibling));
		}
		return copy;
	}
}
