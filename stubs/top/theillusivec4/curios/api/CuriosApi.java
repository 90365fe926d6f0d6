// Stand-in for Curios's top.theillusivec4.curios.api.CuriosApi: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private CuriosApi() {}
    /**
     * Returns empty here; Curios returns the entity's curios inventory if present.
     */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) { return LazyOptional.empty(); }
    public static LazyOptional<ICurio> getCurio(ItemStack stack) { return LazyOptional.empty(); }
    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack, LivingEntity livingEntity) { return Map.of(); }
}
