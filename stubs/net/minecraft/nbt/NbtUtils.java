// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static IntArrayTag m_129226_(UUID id) { long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits(); return new IntArrayTag(new int[] { (int) (m >> 32), (int) m, (int) (l >> 32), (int) l }); }
    public static UUID m_129233_(Tag tag) { if (!(tag instanceof IntArrayTag a) || a.m_128648_().length != 4) throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4"); int[] v = a.m_128648_(); return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL); }
    public static CompoundTag m_129224_(BlockPos pos) { CompoundTag t = new CompoundTag(); t.m_128405_("X", pos.m_123341_()); t.m_128405_("Y", pos.m_123342_()); t.m_128405_("Z", pos.m_123343_()); return t; }
    public static BlockPos m_129239_(CompoundTag tag) { return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")); }
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag(); ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()); t.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        if (!state.m_61147_().isEmpty()) { CompoundTag props = new CompoundTag(); for (Property<?> p : state.m_61147_()) { Object v = state.m_61143_(p); props.m_128359_(p.m_61708_(), v instanceof StringRepresentable r ? r.m_7912_() : String.valueOf(v)); } t.m_128365_("Properties", props); }
        return t;
    }
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        // Returns null when Name is absent, is not a valid id or names no registered block;
        // Minecraft returns air's default state for a missing name or an unknown block, and throws
        // for a name that does not parse.
        ResourceLocation id = tag.m_128441_("Name") ? ResourceLocation.m_135820_(tag.m_128461_("Name")) : null; if (id == null) return null;
        BlockState state = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id)).map(h -> h.m_203334_().m_49966_()).orElse(null);
        if (state == null || !tag.m_128425_("Properties", Tag.TAG_COMPOUND)) return state;
        CompoundTag props = tag.m_128469_("Properties");
        for (String name : props.m_128431_()) { Property<?> p = state.m_60734_().m_49965_().m_61081_(name); if (p != null) state = with(state, p, props.m_128461_(name)); }
        return state;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) { return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state); }
}
