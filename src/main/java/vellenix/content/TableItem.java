/*
 * Item for the shared table block, built as either a plain table or a research table depending on
 * a constructor flag. The flag sets the translation key and whether the item forwards the
 * Block-to-Item map to its parent, while both variants draw through one shared custom renderer.
 */
package vellenix.content;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.TableItemRenderer;

public class TableItem extends LegacyWoodBlockItem {
	private final boolean research;

	public TableItem(boolean research) {
		super(TCTables.TABLE.get(), new Item.Properties());
		this.research = research;
	}

	public boolean research() {
		return this.research;
	}

	@Override
	public void m_6192_(Map<Block, Item> map, Item item) {
		if (!research)
			super.m_6192_(map, item);
	}

	@Override
	public String m_5524_() {
		return this.research ? "block.thaumcraft.research_table" : "block.thaumcraft.table";
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		// Each call hands over a fresh extension, but every one returns the same TableItemRenderer
		// instance.
		consumer.accept(new IClientItemExtensions() {
			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return TableItemRenderer.instance();
			}
		});
	}
}
