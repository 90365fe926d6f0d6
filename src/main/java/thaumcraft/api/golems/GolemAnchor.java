/*
 * Stores a golem work anchor as a UUID plus a block face, and converts it to and from an NBT
 * compound.
 */
package thaumcraft.api.golems;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/** An identified face on a block, saved to and loaded from NBT. */
public record GolemAnchor(UUID id, Direction face) {
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128344_("Face", (byte) face.m_122411_());
        return tag;
    }

    public static GolemAnchor load(CompoundTag tag) {
        int face = tag.m_128445_("Face");
        // Returns null instead of throwing when the Id entry is absent or the stored face index
        // lies outside 0..5.
        return tag.m_128403_("Id") && face >= 0 && face < 6
                ? new GolemAnchor(tag.m_128342_("Id"), Direction.m_122376_(face)) : null;
    }
}
