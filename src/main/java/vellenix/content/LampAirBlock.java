package vellenix.content;

import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Invisible air block that gives off full light. */
public class LampAirBlock extends AirBlock {
    /**
     * Light level 15 for every state, with no collision or drops.
     */
    public LampAirBlock(){super(BlockBehaviour.Properties.m_284310_().m_60996_().m_280170_().m_60910_().m_222994_().m_60953_(state->15));}
}
