// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) { PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property); }
}
