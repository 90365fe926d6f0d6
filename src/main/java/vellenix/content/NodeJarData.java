package vellenix.content;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/** Node state carried by a node jar; unknown type or modifier ordinals read as normal and none. */
public record NodeJarData(AspectAmounts aspects, AuraNodeType type, AuraNodeModifier modifier, String id) {
    public NodeJarData { aspects = aspects.copy(); }
    @Override public AspectAmounts aspects() { return aspects.copy(); }
    public CompoundTag write() {
        CompoundTag out = new CompoundTag();
        AspectNbt.write(out, aspects);
        out.m_128405_("nodetype", type.ordinal());
        // A null modifier is written as an absent key. read turns the missing key into -1 and then
        // back into null.
        if (modifier != null) out.m_128405_("nodemod", modifier.ordinal());
        out.m_128359_("nodeid", id);
        return out;
    }
    public static NodeJarData read(CompoundTag in) {
        int type = in.m_128451_("nodetype"), mod = in.m_128441_("nodemod") ? in.m_128451_("nodemod") : -1;
        // Ordinals outside the enum's range fall back to NORMAL for the type and to null for the
        // modifier, so stale or corrupt tags still load.
        return new NodeJarData(AspectNbt.read(in, TCAspects.catalog()).amounts(),
                type >= 0 && type < AuraNodeType.values().length ? AuraNodeType.values()[type] : AuraNodeType.NORMAL,
                mod >= 0 && mod < AuraNodeModifier.values().length ? AuraNodeModifier.values()[mod] : null,
                in.m_128461_("nodeid"));
    }
    /** One step of degradation: bright becomes none, none becomes pale, pale and fading become fading. */
    public static AuraNodeModifier degraded(AuraNodeModifier modifier) {
        // null (no modifier) degrades to PALE. The switch covers the three constants, and FADING
        // is the floor.
        return modifier == null ? AuraNodeModifier.PALE : switch (modifier) {
            case BRIGHT -> null;
            case PALE, FADING -> AuraNodeModifier.FADING;
        };
    }
}
