/*
 * Supplies the renderer for the alumentum entity, keeping the base entity renderer's behaviour,
 * setting one inherited field to 0.1 and answering texture queries with the alumentum item
 * texture.
 */
package vellenix.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.AlumentumEntity;

public class AlumentumRenderer extends EntityRenderer<AlumentumEntity> {
    public AlumentumRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
    }

    @Override
    public ResourceLocation m_5478_(AlumentumEntity entity) {
        return ResourceLocation.parse("thaumcraft:textures/item/alumentum.png");
    }
}
