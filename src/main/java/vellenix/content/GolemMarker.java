/*
 * Immutable marker naming a block face in a dimension, with a color from -1 to 15 and an optional
 * GolemAnchor. It converts to and from an NBT compound, and matches compares a query against a
 * stored marker.
 */
package vellenix.content;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.golems.GolemAnchor;

public record GolemMarker(BlockPos pos, ResourceLocation dimension, Direction face, byte color,
                          GolemAnchor anchor) {
    public GolemMarker(BlockPos pos, ResourceLocation dimension,
                       Direction face, byte color) { this(pos, dimension, face, color, null); }
    /**
     * Normalises pos with m_7949_ and rejects null fields or an out-of-range color, so every
     * instance stays in range.
     */
    public GolemMarker { pos = Objects.requireNonNull(pos).m_7949_();
        dimension = Objects.requireNonNull(dimension); face = Objects.requireNonNull(face);
        if (color < -1 || color > 15) throw new IllegalArgumentException("Invalid golem marker color"); }
    // A color of -1 matches any stored color
    public boolean matches(GolemMarker stored) { return pos.equals(stored.pos)
            && dimension.equals(stored.dimension) && face == stored.face
            && (color == -1 || color == stored.color); }
    public CompoundTag save() { CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_()); tag.m_128405_("y", pos.m_123342_());
        // The Anchor key is written only when an anchor is present.
        tag.m_128405_("z", pos.m_123343_()); if (anchor != null) tag.m_128365_("Anchor", anchor.save());
        tag.m_128359_("dimension", dimension.toString()); tag.m_128344_("side", (byte) face.m_122411_());
        tag.m_128344_("color", color); return tag; }
    public static Optional<GolemMarker> load(CompoundTag tag) { ResourceLocation dimension =
            ResourceLocation.m_135820_(tag.m_128461_("dimension")); int face = tag.m_128445_("side");
        int color = tag.m_128445_("color");
        // An unparsable dimension or an out-of-range side or color yields an empty Optional
        // instead of an exception, so load can skip bad entries.
        if (dimension == null || face < 0 || face > 5 || color < -1 || color > 15) return Optional.empty();
        return Optional.of(new GolemMarker(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"),
                tag.m_128451_("z")), dimension, Direction.m_122376_(face), (byte) color,
                GolemAnchor.load(tag.m_128469_("Anchor")))); }
}
