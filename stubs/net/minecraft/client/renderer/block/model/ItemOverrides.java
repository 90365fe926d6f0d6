// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.ItemOverrides: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemOverrides {
    public ItemOverrides() { }
    /**
     * Always the input model here; Minecraft swaps in a matching override's model.
     */
    public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { return model; }
    public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { return m_173464_(model, stack, level, entity, seed); }
}
