// Stand-in for Curios's top.theillusivec4.curios.api.SlotContext: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
