package thaumcraft.api;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Checks shared by the API facades before they change a block entity. */
public final class LiveBlockEntity {
    private LiveBlockEntity() {}

    /**
     * Whether the block entity is live on the server thread: in a server level, not removed, and
     * still the one its level holds at its position. This is the non-throwing form of the check
     * that {@link thaumcraft.api.nodes.NodeApi#check} makes.
     */
    public static boolean server(BlockEntity entity) {
        var level = entity.m_58904_();
        // The level is checked for null first. The last test compares by identity, so a newer
        // block entity at the same position fails.
        return level != null && !level.f_46443_ && level.m_7654_().m_18695_() && !entity.m_58901_()
            && level.m_7702_(entity.m_58899_()) == entity;
    }
}
