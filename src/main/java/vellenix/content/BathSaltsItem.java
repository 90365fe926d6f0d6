package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

/**
 * Bath salts dissolve after ten seconds on the ground; if they dissolve in a water source, the
 * whole stack turns that one source into purifying water.
 */
public class BathSaltsItem extends Item {
    public BathSaltsItem() {
        super(new Properties());
    }

    @Override
    public int getEntityLifespan(ItemStack stack, Level level) {
        // 200 ticks is ten seconds at 20 ticks per second.
        return 200;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        Level level = entity.m_9236_();
        // The entity expires at the end of this tick, so this is the last chance to act.
        if (level.f_46443_ || entity.m_32059_() < entity.lifespan - 1) return false;
        BlockPos pos = entity.m_20183_();
        // Falls back to the block beneath the entity when its own block is not a water source.
        if (!source(level.m_6425_(pos))) pos = pos.m_7495_();
        if (source(level.m_6425_(pos))) {
            level.m_7731_(pos, TCCleansing.PURE_WATER.get().m_49966_(), 3);
            entity.m_146870_();
            return true;
        }
        return false;
    }

    private static boolean source(FluidState fluid) {
        // Only a water source counts. Flowing water and other fluids leave the salts to vanish.
        return fluid.m_76170_() && fluid.m_205070_(FluidTags.f_13131_);
    }
}
