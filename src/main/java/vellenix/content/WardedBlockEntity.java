/*
 * Holds the state a ward replaced and the UUID of the player who placed it, and carries both to
 * disk and to clients. In this class, protect is the only method that sets them from live play. It
 * checks the target, captures the original state and its light, swaps in the ward block, then
 * writes into the block entity the swap created. Loading sanitises the stored state, so a ward
 * never wraps air, a block with its own block entity, or another ward.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

/** Mutable persistence owner for {@link WardedBlock}. */
public class WardedBlockEntity extends BlockEntity {
    /**
     * Fallback used until protect or a load supplies a real state. It matches the fallback
     * WardedBlock uses when no entity is present.
     */
    private BlockState original = Blocks.f_50069_.m_49966_();
    /**
     * Null until protect runs or a saved owner is loaded.
     */
    private UUID owner;

    public WardedBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.WARDED_ENTITY.get(), pos, state);
    }

    public BlockState original() {
        return original;
    }

    public UUID owner() {
        return owner;
    }

    public boolean ownedBy(Player player) {
        // Returns false when no owner is set, since UUID.equals(null) is false.
        return player.m_20148_().equals(owner);
    }

    /** Wraps the block at {@code pos} in a ward owned by {@code player}; returns whether it succeeded. */
    public static boolean protect(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // Refuse unloaded chunks so the lookups below don't load them.
        if (!level.m_46805_(pos)) {
            return false;
        }
        BlockState original = level.m_8055_(pos);
        // Blocks that carry a block entity are refused, because swapping in the ward would replace
        // that entity and lose its data. The original's own shape test at pos must also pass.
        if (original.m_155947_() || level.m_7702_(pos) != null
                || !original.m_60804_(level, pos)) {
            return false;
        }
        // A cancelled break event for this player refuses the ward.
        if (ForgeHooks.onBlockBreakEvent(level, player.f_8941_.m_9290_(), player, pos) < 0) {
            return false;
        }
        // Read before the swap, because afterwards pos holds the ward and the original's emission
        // can no longer be queried there.
        int light = original.getLightEmission(level, pos);
        if (!level.m_46597_(pos, TCArcane.WARDED.get().m_49966_().m_61124_(WardedBlock.LIGHT, light))) {
            return false;
        }
        // The new block entity exists only once the swap has succeeded. It is filled, marked
        // changed for saving, and sent with flag 2 so clients receive the original state and the
        // owner.
        if (level.m_7702_(pos) instanceof WardedBlockEntity protectedBlock) {
            protectedBlock.original = original;
            protectedBlock.owner = player.m_20148_();
            protectedBlock.m_6596_();
            level.m_7260_(pos, protectedBlock.m_58900_(), protectedBlock.m_58900_(), 2);
            return true;
        }
        // Should not be reachable, but never leave a wrapper without its original state.
        level.m_46597_(pos, original);
        return false;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Original", NbtUtils.m_129202_(original));
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing tag reads as an empty compound, which decodes as air and so also reaches the
        // fallback below.
        original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("Original"));
        if (original.m_60795_() || original.m_155947_() || original.m_60713_(TCArcane.WARDED.get())) {
            original = Blocks.f_50069_.m_49966_();
        }
        // Without owner data the ward becomes unowned, rather than keeping a UUID from an earlier
        // load.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // The full saved data, including Original and Owner, goes into the chunk update tag, so
        // clients learn the wrapped state on load.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet built here carries the update tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
