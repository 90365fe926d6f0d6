// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); this.f_21364_ = 5; }

    public static AttributeSupplier.Builder m_33035_() { return m_21552_().m_22266_(Attributes.f_22281_); }
    public static AttributeSupplier.Builder createMonsterAttributes() { return m_33035_(); }
    /**
     * Both overloads always return true here, while Minecraft's Monster checks the light level,
     * and the difficulty too in the five-argument check.
     */
    public static boolean m_219009_(EntityType<? extends Monster> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) { return true; }
    public static boolean m_219009_(ServerLevelAccessor level, BlockPos pos, RandomSource random) { return true; }
}
