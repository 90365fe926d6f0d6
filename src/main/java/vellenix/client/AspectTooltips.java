/*
 * Adds a strip of aspect icons with small amounts to item tooltips on the client. gather looks at
 * the hovered stack and builds Row lists of Cell values: stored aspects of jars and similar
 * holders, primal vis of wands and amulets, focus costs and jar filters. It then drops empty rows
 * and inserts one Data component into the tooltip element list. Registration maps Data to
 * Renderer, which lays out captions and cells once when it is built. Drawing then only paints
 * those stored positions, and draw renders each tinted icon with its half-scale amount.
 */
package vellenix.client;

import com.mojang.datafixers.util.Either;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaJarItem;
import vellenix.content.HoverHarnessItem;
import vellenix.content.NodeJarData;
import vellenix.content.NodeJarItem;
import vellenix.content.StoredAspectItem;
import vellenix.content.VisAmuletItem;
import vellenix.content.WandFocusItem;
import vellenix.research.PlayerKnowledge;

/**
 * Subscribes on the default Forge bus for the client only, so gather receives tooltip events; the
 * nested Registration uses the mod bus instead.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class AspectTooltips {
	private AspectTooltips() {
	}

	/**
	 * The strip appears only when the client config option is on and Screen.m_96638_() returns
	 * false; gather adds nothing otherwise.
	 */
	public static boolean enabled() {
		return TCConfig.CLIENT.aspectIconTooltips.get() && !Screen.m_96638_();
	}

	@SubscribeEvent
	public static void gather(RenderTooltipEvent.GatherComponents event) {
		if (!enabled())
			return;
		ItemStack stack = event.getItemStack();
		List<Row> rows = new ArrayList<>();
		// Node jars read their aspects from the stack tag through NodeJarData, using an empty tag
		// when the stack has none; other stored-aspect items report their own amounts.
		if (stack.m_41720_() instanceof StoredAspectItem stored) {
			AspectAmounts amounts = stack.m_41720_() instanceof NodeJarItem
					? NodeJarData.read(stack.m_41782_() ? stack.m_41783_() : new CompoundTag()).aspects()
					: stored.storedAspects(stack);
			if (!amounts.isEmpty())
				rows.add(new Row(Component.m_237119_(), stored(amounts)));
			// An essentia jar's AspectFilter tag names an aspect; a captioned row for it is added
			// only when the jar holds none of that aspect, and its cell has no amount, so only the
			// icon is drawn.
			if (stack.m_41720_() instanceof EssentiaJarItem && stack.m_41782_())
				TCAspects.catalog().find(stack.m_41783_().m_128461_("AspectFilter"))
						.ifPresent(filter -> {
							if (amounts.amount(filter) == 0)
								rows.add(new Row(Component.m_237115_("thaumcraft.tooltip.filter"),
										List.of(new Cell(filter.tag(), ""))));
						});
		}
		// Wand vis is kept in hundredths, so a raw 2550 shows as 25.5. A focus attached to the
		// wand adds a cost row scaled by that wand's consumption modifier.
		if (stack.m_41720_() instanceof CastingWandItem wand) {
			List<Cell> values = new ArrayList<>();
			for (Aspect primal : TCAspects.catalog().primals())
				values.add(new Cell(primal.tag(), number(wand.vis(stack, primal) / 100.0)));
			rows.add(new Row(Component.m_237119_(), values));
			ItemStack focus = WandFocusItem.attached(stack);
			if (focus.m_41720_() instanceof WandFocusItem item)
				rows.add(costs(item, focus, stack));
		} else if (stack.m_41720_() instanceof WandFocusItem focus) {
			// A loose focus passes ItemStack.f_41583_ as the wand; costs uses a factor of 1.0
			// whenever its wand argument is not a casting wand.
			rows.add(costs(focus, stack, ItemStack.f_41583_));
		} else if (stack.m_41720_() instanceof VisAmuletItem amulet) {
			List<Cell> values = new ArrayList<>();
			for (Aspect primal : TCAspects.catalog().primals())
				values.add(new Cell(primal.tag(), number(amulet.vis(stack, primal) / 100.0)));
			rows.add(new Row(Component.m_237115_("thaumcraft.tooltip.stored_vis"), values));
		} else if (stack.m_41720_() instanceof HoverHarnessItem && stack.m_41782_()) {
			ItemStack jar = ItemStack.m_41712_(stack.m_41783_().m_128469_("jar"));
			if (jar.m_41720_() instanceof StoredAspectItem jarStored && !jarStored.storedAspects(jar).isEmpty())
				rows.add(new Row(Component.m_237119_(), stored(jarStored.storedAspects(jar))));
		}
		// A row can end up with no cells, for example a focus with no costs; such rows are removed
		// so no lone caption is laid out.
		rows.removeIf(row -> row.cells().isEmpty());
		if (rows.isEmpty())
			return;
		// Wrap width starts at screen width minus 24 (at least 24), is capped by the event's max
		// width when that is positive, then by half the screen. Example: screen 400, max 0 gives
		// min(376, 200) = 200.
		int width = Math.max(24, event.getScreenWidth() - 24);
		if (event.getMaxWidth() > 0)
			width = Math.min(width, event.getMaxWidth());
		width = Math.min(width, Math.max(24, event.getScreenWidth() / 2));
		// Inserted at index 1, right after the first line, or at 0 when the element list is empty.
		event.getTooltipElements().add(Math.min(1, event.getTooltipElements().size()), Either.right(new Data(rows, width)));
	}

	/**
	 * Rounds half up to two decimals and drops trailing zeros: 12.345 gives 12.35, 3.0 gives 3.
	 * toPlainString keeps 100 from printing as 1E+2.
	 */
	private static String number(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/**
	 * Cells follow the amounts' alphabetical order. An aspect the player is not shown to know,
	 * including when no knowledge snapshot exists, becomes a blank cell with empty tag and amount.
	 * Amounts of zero or less show the icon without a number.
	 */
	private static List<Cell> stored(AspectAmounts aspects) {
		Optional<PlayerKnowledge> known = ClientKnowledge.snapshot();
		List<Cell> cells = new ArrayList<>();
		for (Aspect aspect : aspects.alphabetical())
			cells.add(known.map(k -> k.knows(aspect)).orElse(false)
					? new Cell(aspect.tag(), aspects.amount(aspect) > 0 ? number(aspects.amount(aspect)) : "")
					: new Cell("", ""));
		return cells;
	}

	/**
	 * focus is the focus item, stack the focus stack and wand the stack holding it. Costs are
	 * sorted by aspect tag, multiplied by the wand's modifier for the local player and divided by
	 * 100: a cost of 500 with modifier 0.9 shows as 4.5.
	 */
	private static Row costs(WandFocusItem focus, ItemStack stack, ItemStack wand) {
		List<Cell> cells = new ArrayList<>();
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		focus.costs(stack).entrySet().stream().sorted(Map.Entry.comparingByKey(
				Comparator.comparing(Aspect::tag))).forEach(entry -> {
			double factor = wand.m_41720_() instanceof CastingWandItem item
					? item.consumptionModifier(wand, player, entry.getKey(), false) : 1.0;
			cells.add(new Cell(entry.getKey().tag(), number(entry.getValue() * factor / 100.0)));
		});
		return new Row(Component.m_237115_(focus.costPerTick(stack)
				? "item.Focus.cost2" : "item.Focus.cost1"), cells);
	}

	/**
	 * An aspect tag, or a tag that is not in the catalog, plus its formatted amount; an empty
	 * amount draws the icon alone.
	 */
	public record Cell(String tag, String amount) {}
	/**
	 * List.copyOf stores an unmodifiable copy and throws on a null list or null element.
	 */
	public record Row(Component caption, List<Cell> cells) { public Row { cells = List.copyOf(cells); } }
	/**
	 * Tooltip payload handed to Renderer; width is the wrap width computed in gather.
	 */
	public record Data(List<Row> rows, int width) implements TooltipComponent { public Data {
		rows = List.copyOf(rows);
	} }

	/**
	 * Runs on the mod bus, where the tooltip factory registration event is posted, so Data
	 * components are turned into Renderer instances.
	 */
	@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class Registration {
		@SubscribeEvent
		public static void register(RegisterClientTooltipComponentFactoriesEvent event) {
			event.register(Data.class, Renderer::new);
		}
	}

	/**
	 * Layout is done once in the constructor; the two size getters report what it found, and
	 * drawing only adds the tooltip origin to stored offsets.
	 */
	private static class Renderer implements ClientTooltipComponent {
		final List<Placed> cells = new ArrayList<>();
		final List<Caption> captions = new ArrayList<>();
		int width, height;

		Renderer(Data data) {
			Font font = Minecraft.m_91087_().f_91062_;
			int y = 0;
			for (Row row : data.rows()) {
				// A caption is wrapped to the data width and takes one font line height per
				// wrapped line above its cells; an empty caption takes no space.
				if (!row.caption().getString().isEmpty()) {
					var lines = font.m_92923_(row.caption(), data.width());
					captions.add(new Caption(lines, y));
					y += lines.size() * font.f_92713_;
					width = Math.max(width, Math.min(font.m_92852_(row.caption()), data.width()));
				}
				int x = 0;
				for (Cell cell : row.cells()) {
					// Each cell is at least 22 pixels wide and grows by half its amount's text
					// width, because the amount is drawn at half scale. Example: a 30-pixel amount
					// gives 31 / 2 + 9 = 24.
					int w = Math.max(22, (font.m_92895_(cell.amount()) + 1) / 2 + 9);
					// A cell moves to a new 18-pixel line when it would pass the width, but a
					// line's first cell never moves, so one wide cell can exceed the width.
					if (x > 0 && x + w > data.width()) {
						y += 18;
						x = 0;
					}
					// The extra pixel sets each icon one pixel below the top of its line.
					cells.add(new Placed(cell, x, y + 1, w));
					x += w;
					width = Math.max(width, x);
				}
				// Every row ends with one 18-pixel line, so height is all caption lines plus these
				// lines.
				y += 18;
			}
			height = y;
		}

		public int m_142103_() {
			return height;
		}

		public int m_142069_(Font font) {
			return width;
		}

		/**
		 * Captions are drawn in grey without shadow, then each cell at the origin plus its stored
		 * offset.
		 */
		public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
			for (Caption caption : captions) {
				var lines = caption.lines();
				for (int line = 0; line < lines.size(); line++)
					graphics.m_280649_(font, lines.get(line), x,
							y + caption.y() + line * font.f_92713_, 0xFFAAAAAA, false);
			}
			for (Placed placed : cells)
				draw(graphics, font, placed.cell(), x + placed.x(), y + placed.y());
		}

		record Caption(List<FormattedCharSequence> lines, int y) {}
		record Placed(Cell cell, int x, int y, int width) {}
	}

	/**
	 * An aspect found in the catalog supplies its color and texture. Otherwise the tag _empty
	 * keeps its own texture, any other tag uses _unknown, and both are tinted 0xDDDDE8. The color
	 * is split into 0 to 1 red, green and blue floats for m_280246_, which is reset to 1, 1, 1, 1
	 * afterwards.
	 */
	public static void draw(GuiGraphics g, Font font, Cell cell, int x, int y) {
		Aspect aspect = TCAspects.catalog().find(cell.tag()).orElse(null);
		int color = aspect == null ? 0xDDDDE8 : aspect.color();
		String path = aspect == null ? cell.tag().equals("_empty") ? "_empty" : "_unknown" : aspect.tag();
		g.m_280262_();
		g.m_280246_(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F, 1F);
		LegacyGui.blit(g, path.startsWith("_") ? ResourceLocation.parse("thaumcraft:textures/aspects/" + path + ".png") : Aspect.texture(path),
				x, y, 0, 0, 16, 16, 16, 16);
		g.m_280246_(1F, 1F, 1F, 1F);
		// After translating to (x + 18, y + 16) and scaling by 0.5, drawing at minus the text
		// width and minus one line height right-aligns the amount to that point and puts its
		// baseline there.
		if (!cell.amount().isEmpty()) {
			g.m_280168_().m_85836_();
			g.m_280168_().m_252880_(x + 18, y + 16, 0);
			g.m_280168_().m_85841_(.5F, .5F, 1F);
			g.m_280056_(font, cell.amount(), -font.m_92895_(cell.amount()), -font.f_92713_, 0xFFFFFFFF, true);
			g.m_280168_().m_85849_();
		}
	}
}
