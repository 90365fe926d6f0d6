/*
 * Carries one block state from a source cell and drops it as an entity. `begin` must set the
 * target, source and state; otherwise the state stays air and the first tick discards the entity.
 * On the first server tick the source block is removed, or the entity discards itself if that cell
 * is unloaded or no longer holds the carried block. It then falls with gravity and drag until it
 * lands on ground or on deep flux goo, where it plays a sound, discards itself and places its
 * block if the landing cell allows. Saves keep state, source and a one-byte timer, while clients
 * receive only the state id.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class FallingTaintEntity extends Entity implements IEntityAdditionalSpawnData {

    private BlockState block;
    private BlockPos source;
    private int fallTime;

    public FallingTaintEntity(EntityType<? extends FallingTaintEntity> type, Level level) {
        super(type, level);
        // Air and the origin are placeholders; an air state makes the first tick discard the
        // entity.
        this.block = Blocks.f_50016_.m_49966_();
        this.source = BlockPos.f_121853_;
    }

    public void begin(BlockPos source, BlockPos target, BlockState block) {
        // Stores an immutable copy, so a mutable position passed in cannot later change the
        // source.
        this.source = source.m_7949_();
        this.block = block;
        // Centres the entity on the target cell horizontally and lifts it 0.01 above the floor.
        m_6034_(target.m_123341_() + 0.5D, target.m_123342_() + 0.01D, target.m_123343_() + 0.5D);
    }

    public BlockState carriedState() {
        return block;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_5829_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_8119_() {
        if (block.m_60795_()) {
            m_146870_();
            return;
        }

        // Records the previous position before moving, for interpolation.
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        fallTime++;
        // Each tick adds 0.04 downward, moves, then keeps 98% of the speed. From rest, the first
        // tick moves 0.04 down and leaves a velocity of -0.0392.
        m_20256_(m_20184_().m_82520_(0.0D, -0.04F, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98F));

        // Clients only simulate movement; removing and placing blocks stays on the server.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // On the first tick the source block is taken out of the world.
        if (fallTime == 1) {
            if (!serverLevel.m_46805_(source) || !serverLevel.m_8055_(source).m_60713_(block.m_60734_())) {
                m_146870_();
                return;
            }
            // Removing the source, rather than destroying it, means it yields no drops; the entity
            // now owns the block.
            serverLevel.m_7471_(source, false);
        }

        // Picks the cell holding the point 0.49 above the entity's feet as the landing cell.
        BlockPos impact = BlockPos.m_274561_(m_20185_(), m_20186_() + 0.49D, m_20189_());
        BlockState below = serverLevel.m_8055_(impact.m_7495_());
        // Goo holding 5 or more quanta stops the fall like solid ground, while shallower goo is
        // fallen through.
        boolean liquid = below.m_60734_() instanceof FluxGooBlock
                && below.m_61143_(FiniteFluidBlock.QUANTA) >= 5;

        if (m_20096_() || liquid) {
            // Bounces by keeping 70% of the horizontal speed and reversing half of the vertical
            // speed.
            m_20256_(m_20184_().m_82542_(0.7D, -0.5D, 0.7D));
            BlockState present = serverLevel.m_8055_(impact);
            if (present.m_60713_(Blocks.f_50039_)
                    || present.m_60713_(Blocks.f_50032_)
                    || present.m_60713_(Blocks.f_50040_)
                    || present.m_60713_(Blocks.f_50110_)) {
                // When the landing cell holds one of these four blocks, the entity survives and
                // keeps bouncing instead of landing.
                return;
            }

            // Pitch is 0.8 times a random value between 0.8 and 1.2, so it lies between 0.64 and
            // 0.96.
            m_5496_(TCSounds.GORE.get(), 0.5F, ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F) * 0.8F);
            // Discards before trying to place, so a landing always ends the entity even when the
            // block cannot be placed.
            m_146870_();

            boolean replaceable = present.m_60734_() instanceof TaintFibreBlock
                    || present.m_60734_() instanceof FluxGooBlock
                    || present.m_247087_();
            // Places only into a replaceable cell with no block entity, with support below that
            // `TaintSolidBlock` will not fall through, and inside the build height. Otherwise the
            // carried block is lost.
            if (replaceable
                    && serverLevel.m_7702_(impact) == null
                    && !TaintSolidBlock.canFallThrough(serverLevel, impact.m_7495_())
                    && !serverLevel.m_151570_(impact)) {
                serverLevel.m_7731_(impact, block, 3);
            }
            return;
        }

        // `&&` binds tighter than `||`: the entity expires after 100 ticks outside the build
        // height, or after 600 ticks anywhere.
        if (fallTime > 100 && serverLevel.m_151570_(impact) || fallTime > 600) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        compound.m_128365_("BlockState", NbtUtils.m_129202_(block));
        compound.m_128356_("Source", source.m_121878_());
        // The timer is saved as a single byte. Values above 255 wrap; for example, 300 reads back
        // as 44.
        compound.m_128344_("Time", (byte) fallTime);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        block = NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), compound.m_128469_("BlockState"));
        source = BlockPos.m_122022_(compound.m_128454_("Source"));
        // Masking with 255 reads the byte back as an unsigned 0 to 255.
        fallTime = compound.m_128445_("Time") & 255;

        // Only `TaintSolidBlock` states survive loading; anything else becomes air, and the next
        // tick discards the entity.
        if (!(block.m_60734_() instanceof TaintSolidBlock)) {
            block = Blocks.f_50016_.m_49966_();
        }
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Sends the numeric state id, which `readSpawnData` turns back into the same state on the
        // client.
        buffer.m_130130_(Block.m_49956_(block));
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        block = Block.m_49803_(buffer.m_130242_());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
