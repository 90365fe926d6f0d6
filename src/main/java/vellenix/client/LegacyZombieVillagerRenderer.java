/*
 * Renders zombie villagers whose profession key has the namespace checked in render without any
 * VillagerProfessionLayer, and passes all others to the superclass unchanged. Like the villager
 * renderer, it sends every m_7392_ call through render and temporarily edits the shared layer list
 * f_115291_, restoring it in a finally block. Unlike that renderer, it leaves the model's parts
 * untouched.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;

import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieVillagerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraftforge.registries.ForgeRegistries;

/** Keeps normal zombie-villager rendering but drops the profession overlay for Thaumcraft professions. */
public class LegacyZombieVillagerRenderer extends ZombieVillagerRenderer {
    public LegacyZombieVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(ZombieVillager entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers,
                        int light) {
        // The key comes from the registry lookup of m_7141_().m_35571_(); a null key takes the
        // plain path below.
        ResourceLocation profession = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(entity.m_7141_().m_35571_());
        if (profession != null && profession.m_135827_().equals("thaumcraft")) {
            // The copy keeps the full layer list so it can be rebuilt, in its original order,
            // after the stripped draw, even if that draw throws.
            ArrayList<RenderLayer<ZombieVillager, ZombieVillagerModel<ZombieVillager>>> original =
                    new ArrayList<>(f_115291_);
            try {
                f_115291_.removeIf(layer -> layer instanceof VillagerProfessionLayer);
                super.m_7392_(entity, yaw, partial, pose, buffers, light);
            } finally {
                f_115291_.clear();
                f_115291_.addAll(original);
            }
            return;
        }
        // Other professions draw with the layer list untouched.
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * This override routes every render entry point into render; the erased Mob, LivingEntity and
     * Entity forms reach it through the compiler's bridges.
     */
    @Override
    public void m_7392_(ZombieVillager entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        render(entity, yaw, partial, pose, buffers, light);
    }
}
