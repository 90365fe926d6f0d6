/*
 * A vis relay that charges items in the block below it. It runs on each server tick after the
 * relay's own tick. An arcane workbench below has its slot 10 charged. Any other container below
 * is charged slot by slot, but only when the block below is in the open_vis_containers tag. A
 * container is marked changed when a charge reports that it changed something.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WorkbenchChargerBlockEntity extends VisRelayBlockEntity
{
    public static final TagKey<Block> OPEN_CONTAINERS = BlockTags.create( ResourceLocation.parse( "thaumcraft:open_vis_containers" ) );

    public static boolean openContainer( Level level, BlockPos pos )
    {
        return level.m_46805_( pos ) && level.m_8055_( pos ).m_204336_( OPEN_CONTAINERS );
    }

    /**
     * True only when the level is set and the block below is in OPEN_CONTAINERS.
     */
    public boolean extendedSupport() { return f_58857_ != null && openContainer( f_58857_, f_58858_.m_7495_() ); }

    public WorkbenchChargerBlockEntity( BlockPos pos, BlockState state )
    {
        super( (BlockEntityType) TCArcane.WORKBENCH_CHARGER_ENTITY.get(), pos, state );
    }

    @Override public boolean charger() { return true; }
    /**
     * The beam point is the vector m_82512_ gives for the position, raised by 0.05.
     */
    @Override public Vec3 beamPoint() { return Vec3.m_82512_( f_58858_ ).m_82520_( 0.0D, 0.05D, 0.0D ); }

    @Override
    public void tick()
    {
        super.tick();
        // Stops on the client, with no level, or when the position below fails m_46805_.
        if  ( f_58857_ == null || f_58857_.f_46443_ || !f_58857_.m_46805_( f_58858_.m_7495_() ) )
            return;

        if  ( f_58857_.m_7702_( f_58858_.m_7495_() ) instanceof ArcaneWorkbenchBlockEntity table )
        {
            // A workbench below is handled by this branch alone; only slot 10 is charged, never
            // the grid.
            if  ( VisCharging.charge( table.m_8020_( 10 ), this ) )
                table.m_6596_();
        }
        else if  ( extendedSupport() && f_58857_.m_7702_( f_58858_.m_7495_() ) instanceof Container container )
        {
            // Every slot is tried each tick, and each successful charge marks the container
            // changed.
            for  ( int slot = 0; slot < container.m_6643_(); slot++ )
            {
                if  ( VisCharging.charge( container.m_8020_( slot ), this ) )
                    container.m_6596_();
            }
        }
    }
}
