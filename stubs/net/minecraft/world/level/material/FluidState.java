// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.fluids.FluidType;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    protected FluidState copyWith(Map<Property<?>, Comparable<?>> values) { return new FluidState(f_61112_, values); }
    public Fluid m_76152_() { return f_61112_; }
    public boolean m_76178_() { return f_61112_ instanceof EmptyFluid; }
    public boolean m_76170_() { return f_61112_.m_7444_(this); }
    public int m_76186_() { return f_61112_.m_7430_(this); }
    public float m_76182_() { return f_61112_.m_7427_(this); }
    public BlockState m_76188_() { return f_61112_.m_5804_(this); }
    /**
     * Every tag check gives false in this stub, unlike Minecraft, which reports whether the fluid
     * is in the tag.
     */
    public boolean m_205070_(TagKey<Fluid> tag) { return false; }
    public FluidType getFluidType() { return f_61112_.getFluidType(); }
}
