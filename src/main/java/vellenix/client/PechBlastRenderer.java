/*
 * Entity renderer for PechBlastEntity that sets the inherited f_114477_ to 0.1. It reports the
 * same particle sheet texture for every entity and adds no drawing of its own.
 */
package vellenix.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.PechBlastEntity;

public class PechBlastRenderer extends EntityRenderer<PechBlastEntity> {

  public PechBlastRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.f_114477_ = 0.1F;
  }

  @Override
  public ResourceLocation m_5478_(PechBlastEntity entity) {
    return ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
  }
}
