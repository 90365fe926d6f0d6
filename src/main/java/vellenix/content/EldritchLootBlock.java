/*
 * Loot container block in two variants, a crate or an urn, with a rarity that must be 0, 1 or 2 or
 * construction throws. The crate uses a stock sound type, while the urn uses a ForgeSoundType
 * built from URN_BREAK and two stock sounds. The variant also picks the box returned by m_5940_,
 * while m_5939_ returns Shapes.m_83144_ for every state.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

public class EldritchLootBlock extends Block {
    private final boolean crate;
    private final int rarity;

    public EldritchLootBlock(boolean crate, int rarity) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(0.15f, 0.0f).m_60955_()
                .m_60918_(crate ? SoundType.f_56736_ : urnSound()));
        // Only rarities 0–2 are accepted; -1 or 3, for example, throws IllegalArgumentException
        // after the superclass is built.
        if (rarity < 0 || rarity > 2) throw new IllegalArgumentException("Invalid eldritch loot rarity");
        this.crate = crate;
        this.rarity = rarity;
    }

    private static SoundType urnSound() {
        // Volume 1.0 and pitch 0.7. URN_BREAK fills the first three sound slots and two stock
        // events fill the rest.
        return new ForgeSoundType(1.0f, 0.7f,
                TCSounds.URN_BREAK, TCSounds.URN_BREAK, TCSounds.URN_BREAK,
                () -> SoundEvents.f_12446_, () -> SoundEvents.f_12445_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Box coordinates are in sixteenths of a block. The crate is 14 by 14 wide and 14 tall
        // from the floor; the urn is 12 by 12 wide and 12 tall, starting 1 up.
        return crate
                ? Block.m_49796_(1.0, 0.0, 1.0, 15.0, 14.0, 15.0)
                : Block.m_49796_(2.0, 1.0, 2.0, 14.0, 13.0, 14.0);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return Shapes.m_83144_();
    }
}
