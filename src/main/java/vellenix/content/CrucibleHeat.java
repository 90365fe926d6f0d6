/*
 * Decides whether a block state counts as soul heat. The state must be in the block tag or hold a
 * fluid in the fluid tag. If the state has the checked boolean property, that property must also
 * be true; states without the property pass on the tag alone.
 */
package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;

/** Soul heat detection for the crucible: tagged blocks or fluids, unless explicitly unlit. */
public class CrucibleHeat
{
    /**
     * Both tags use the same id, one in the block registry and one in the fluid registry.
     */
    public static final TagKey<Block> BLOCKS=TagKey.m_203882_(Registries.f_256747_,
            ResourceLocation.parse("thaumcraft:soul_crucible_heat"));
    public static final TagKey<Fluid> FLUIDS=TagKey.m_203882_(Registries.f_256808_,
            ResourceLocation.parse("thaumcraft:soul_crucible_heat"));

    public static boolean soul(BlockState state)
    {
        return (state.m_204336_(BLOCKS)||state.m_60819_().m_205070_(FLUIDS))
                &&(!state.m_61138_(BlockStateProperties.f_61443_)
                ||state.m_61143_(BlockStateProperties.f_61443_));
    }
}
