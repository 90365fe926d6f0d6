/*
 * Block entity for the bore base, which only takes essentia in. It reports input on every side,
 * never outputs, and hands connection and suction questions to an ArcaneBoreBaseTransport that it
 * owns. As that transport's Host it supplies the output side, read from the block state's FACING,
 * and looks up the neighbour on each side, so the transport's draw() can pull from adjacent pipes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;

public class ArcaneBoreBaseBlockEntity extends BlockEntity implements EssentiaTransport, ArcaneBoreBaseTransport.Host {
    private final ArcaneBoreBaseTransport transport = new ArcaneBoreBaseTransport(this);

    public ArcaneBoreBaseBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ARCANE_BORE_BASE_ENTITY.get(), pos, state);
    }

    public ArcaneBoreBaseTransport transport() {
        return transport;
    }

    @Override
    public boolean renderExtendedTube() {
        return true;
    }

    @Override
    public Direction output() {
        // Reorienting the base with a wand changes FACING, and so moves the side where the
        // transport's suction drops to 0.
        return m_58900_().m_61143_(ArcaneBoreBlock.FACING);
    }

    @Override
    public EssentiaTransport neighbor(Direction side) {
        BlockPos neighbor = f_58858_.m_121945_(side);
        // Returns null when there is no level, when the neighbouring position fails the level's
        // m_46805_ check, or when that position's block entity is not an EssentiaTransport.
        return f_58857_ != null && f_58857_.m_46805_(neighbor) && f_58857_.m_7702_(neighbor) instanceof EssentiaTransport source ? source : null;
    }

    @Override
    public boolean connectable(Direction side) {
        return transport.connectable(side);
    }

    @Override
    public boolean canInput(Direction side) {
        // Input is claimed on all sides, even the output side, where the transport's suction is 0.
        return true;
    }

    @Override
    public boolean canOutput(Direction side) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction side) {
        return transport.suctionType(side);
    }

    @Override
    public int suction(Direction side) {
        return transport.suction(side);
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction side) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction side) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction side) {
        return 0;
    }
}
