// Stand-in for Minecraft's net.minecraft.tags.ItemTags: only what this mod calls, with plain bodies.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    private static TagKey<Item> t(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)); }
    public static TagKey<Item> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256913_, id); }
    public static final TagKey<Item> f_13138_ = t("stairs");
    public static final TagKey<Item> f_13139_ = t("slabs");
    public static final TagKey<Item> f_13143_ = t("leaves");
    public static final TagKey<Item> f_13168_ = t("planks");
    public static final TagKey<Item> f_13174_ = t("wooden_stairs");
    public static final TagKey<Item> f_13175_ = t("wooden_slabs");
    public static final TagKey<Item> f_13180_ = t("saplings");
    public static final TagKey<Item> f_13181_ = t("logs_that_burn");
    public static final TagKey<Item> f_13182_ = t("logs");
}
