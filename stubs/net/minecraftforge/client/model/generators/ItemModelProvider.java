// Stand-in for Forge's net.minecraftforge.client.model.generators.ItemModelProvider: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider extends ModelProvider<ItemModelBuilder> {
    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) { super(output, modid, ITEM_FOLDER, ItemModelBuilder::new, existingFileHelper); }
    public ItemModelBuilder basicItem(Item item) { return basicItem(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item)); }
    public ItemModelBuilder basicItem(ResourceLocation item) { return getBuilder(item.toString()).parent(new ModelFile.UncheckedModelFile("item/generated")).texture("layer0", new ResourceLocation(item.m_135827_(), "item/" + item.m_135815_())); }
    @Override public String m_6055_() { return "Item Models: " + modid; }
}
