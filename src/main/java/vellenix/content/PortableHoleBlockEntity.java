package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

/** Holds the complete state of the block a portable hole replaced and the time until it returns. */
public class PortableHoleBlockEntity extends BlockEntity {
    private BlockState original = Blocks.f_50016_.m_49966_();
    // Ticks open so far, and the tick at which the block comes back.
    private int countdown;
    private int max;

    public PortableHoleBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.PORTABLE_HOLE_ENTITY.get(), pos, state);
    }

    /**
     * Opens a hole at pos for max ticks and carries it inward from the clicked side (a direction
     * index) for count blocks in all; side -1 opens this block only. The tunnel ends at the first
     * block that is blacklisted or cannot be opened. Returns whether pos itself opened.
     */
    public static boolean open(Player player, BlockPos pos, int side, int count, int max) {
        Level level = player.m_9236_();
        if (!level.m_46805_(pos)) return false;
        BlockState original = level.m_8055_(pos);
        // Only plain solid blocks that can be mined: never a block entity, so no contents are lost.
        if (original.m_155947_() || level.m_7702_(pos) != null || PortableHoleFocusItem.blacklisted(original)
                || !original.m_60804_(level, pos) || original.m_60800_(level, pos) < 0)
            return false;
        // A cancelled break event yields a negative value, so a protected block stays closed.
        if (player instanceof ServerPlayer server && ForgeHooks.onBlockBreakEvent(level, server.f_8941_.m_9290_(), server, pos) < 0)
            return false;
        if (!level.m_7731_(pos, TCArcane.PORTABLE_HOLE.get().m_49966_(), 3)) return false;
        // Without a hole entity the original cannot be kept, so the block is put straight back.
        if (level.m_7702_(pos) instanceof PortableHoleBlockEntity hole) {
            hole.original = original;
            hole.max = max;
            hole.m_6596_();
            if (side >= 0 && count > 1)
                open(player, pos.m_121945_(Direction.m_122376_(side).m_122424_()), side, count - 1, max);
            return true;
        }
        level.m_7731_(pos, original, 3);
        return false;
    }

    public void tick() {
        // With max 0 the first tick already restores the block.
        if (++countdown < max) {
            m_6596_();
            return;
        }
        // Replacing the block also removes this entity, so it ticks no further.
        f_58857_.m_7731_(f_58858_, original, 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Original", NbtUtils.m_129202_(original));
        tag.m_128405_("countdown", countdown);
        tag.m_128405_("max", max);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("Original"));
        countdown = tag.m_128451_("countdown");
        max = tag.m_128451_("max");
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
