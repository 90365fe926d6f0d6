/*
 * Keeps saved records for each level that let a golem anchor point at a fixed block face or at a
 * face on a moving structure, and turns an anchor back into a concrete target. Binding creates or
 * reuses a frame keyed by a random UUID. resolve looks up that frame, maps the anchor's face
 * through the frame's basis, and then either reads the block's handlers or asks the registered
 * provider. mount and unmount switch frames between the two forms in place, so anchors already
 * handed out keep their ids.
 */
package thaumcraft.api.golems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import vellenix.content.GolemInventoryViews;

import thaumcraft.api.aspects.EssentiaStorageApi;
import thaumcraft.api.aspects.IEssentiaStorage;

public class GolemLocations extends SavedData {
    /**
     * Either handler may be null: resolve leaves fluids null without a block entity and essentia
     * null unless the block entity supports it.
     */
    public record Target(Vec3 center, Direction face, IItemHandler items, IFluidHandler fluids, IEssentiaStorage essentia) {}

    @FunctionalInterface
    public interface Provider { Target resolve(ServerLevel level, UUID id, BlockPos local, Direction face); }

    private static final Map<ResourceLocation, Provider> PROVIDERS = new LinkedHashMap<>();

    /** Registers a structure provider under an id that must not already be taken. */
    public static void register(ResourceLocation providerId, Provider provider) {
        // putIfAbsent returns the existing provider on a clash, so the first registration stays in
        // place when this throws.
        if (PROVIDERS.putIfAbsent(providerId, provider) != null)
            throw new IllegalArgumentException("Duplicate golem location provider " + providerId);
    }

    /** True once any structure provider has been registered. */
    public static boolean enabled() { return !PROVIDERS.isEmpty(); }

    /**
     * A frame with a null structure is static and pos is a world position; otherwise pos is local
     * to that structure and provider names who resolves it.
     */
    private static class Frame {
        BlockPos pos;
        UUID structure;
        ResourceLocation provider;
        /**
         * At each face's index, basis holds the world face that face currently stands for; it
         * starts as all directions in declaration order, and only unmount rewrites it.
         */
        Direction[] basis = Direction.values().clone();
        Frame(BlockPos pos) { this.pos = pos.m_7949_(); }
    }

    private final Map<UUID, Frame> frames = new LinkedHashMap<>();

    private static GolemLocations data(ServerLevel level) {
        return level.m_8895_().m_164861_(GolemLocations::load, GolemLocations::new, "thaumcraft_golem_locations");
    }

    /** Reuses the static frame at pos if there is one, mapping the world face back through its basis. */
    public static GolemAnchor bind(ServerLevel level, BlockPos pos, Direction face) {
        var data = data(level);
        // Linear scan over every frame; only static frames at an equal position match, so a moving
        // frame with the same local coordinates is never reused here.
        for (var e : data.frames.entrySet())
            if (e.getValue().structure == null && e.getValue().pos.equals(pos))
                return new GolemAnchor(e.getKey(), inverse(e.getValue(), face));
        UUID id = UUID.randomUUID(); data.frames.put(id, new Frame(pos)); data.m_77762_();
        return new GolemAnchor(id, face);
    }

    /** Binds to a position local to a moving structure, reusing a matching frame if there is one. */
    public static GolemAnchor bindMoving(ServerLevel level, ResourceLocation provider, UUID structure, BlockPos local, Direction face) {
        var data = data(level);
        for (var e : data.frames.entrySet()) if (structure.equals(e.getValue().structure) && provider.equals(e.getValue().provider) && local.equals(e.getValue().pos))
            return new GolemAnchor(e.getKey(), inverse(e.getValue(), face));
        Frame f = new Frame(local); f.provider = provider; f.structure = structure; UUID id=UUID.randomUUID(); data.frames.put(id,f); data.m_77762_();
        return new GolemAnchor(id, face);
    }

    /**
     * Finds the stored face whose basis entry equals the world face, and falls back to the world
     * face if none does. Example: after unmount sets basis[NORTH's index] to EAST, binding the
     * EAST face yields an anchor face of NORTH, which resolve maps back to EAST.
     */
    private static Direction inverse(Frame f, Direction world) { for (Direction d : Direction.values()) if (f.basis[d.m_122411_()] == world) return d; return world; }

    /** @return whether the anchor is currently bound to a moving structure. */
    public static boolean moving(ServerLevel level, GolemAnchor anchor) {
        Frame frame = anchor == null ? null : data(level).frames.get(anchor.id());
        return frame != null && frame.structure != null;
    }

    /** Describes a moving anchor's provider, structure, local position and face; empty for anything else. */
    public static CompoundTag view(ServerLevel level, GolemAnchor anchor) {
        Frame frame = anchor == null ? null : data(level).frames.get(anchor.id());
        CompoundTag tag = new CompoundTag();
        if (frame != null && frame.structure != null) {
            tag.m_128359_("Provider", frame.provider.toString());
            tag.m_128362_("Structure", frame.structure);
            tag.m_128356_("Local", frame.pos.m_121878_());
            tag.m_128344_("Face", (byte) frame.basis[anchor.face().m_122411_()].m_122411_());
        }
        return tag;
    }

    public static Target resolve(ServerLevel level, GolemAnchor a) {
        if (a == null) return null; var data = data(level); Frame f = data.frames.get(a.id()); if (f == null) return null;
        Direction face = f.basis[a.face().m_122411_()];
        // A moving frame returns null when its provider is no longer registered; otherwise the
        // provider receives the structure id, local position and mapped face.
        if (f.structure != null) {
            Provider provider = PROVIDERS.get(f.provider);
            return provider == null ? null : provider.resolve(level, f.structure, f.pos, face);
        }
        // A static frame returns null when the level check on its position fails, before the block
        // entity is read.
        if (!level.m_46805_(f.pos)) return null;
        BlockEntity te = level.m_7702_(f.pos);
        return new Target(f.pos.m_252807_(), face, GolemInventoryViews.single(level, f.pos, face),
            te == null ? null : te.getCapability(ForgeCapabilities.FLUID_HANDLER, face).resolve().orElse(null),
            te != null && EssentiaStorageApi.supports(te, null) ? EssentiaStorageApi.atInventory(level, f.pos) : null);
    }

    /** Moves the static frames listed in worldToLocal onto the given structure. */
    public static void mount(ServerLevel level, ResourceLocation provider, UUID structure, Map<BlockPos, BlockPos> worldToLocal) {
        var data = data(level); boolean changed=false;
        // Only static frames whose world position is a key in worldToLocal move; their basis is
        // left as it was and their anchor ids stay the same.
        for (Frame f : data.frames.values()) if (f.structure == null) {
            BlockPos local = worldToLocal.get(f.pos); if (local == null) continue;
            f.pos=local.m_7949_(); f.provider=provider; f.structure=structure; changed=true;
        }
        if (changed) data.m_77762_();
    }

    /** Detaches the structure's frames, transforming their position and basis back into the world. */
    public static void unmount(ServerLevel level, ResourceLocation provider, UUID structure, Function<BlockPos, BlockPos> position, Function<Direction, Direction> direction) {
        var data=data(level); boolean changed=false;
        for (Frame f : data.frames.values()) if (structure.equals(f.structure) && provider.equals(f.provider)) {
            f.pos=position.apply(f.pos).m_7949_();
            // Passing all six basis entries through direction carries a rotation of the structure
            // over to every face the frame's anchors use.
            for (int i=0;i<6;i++) f.basis[i]=direction.apply(f.basis[i]);
            f.provider=null; f.structure=null; changed=true;
        }
        if (changed) data.m_77762_();
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        // Structure and Provider are written only for moving frames, and load uses their presence
        // to tell the two kinds apart.
        ListTag list = new ListTag(); frames.forEach((id,f) -> { CompoundTag t = new CompoundTag(); t.m_128362_("Id", id); t.m_128356_("Pos", f.pos.m_121878_()); int[] b=new int[6]; for(int i=0;i<6;i++) b[i]=f.basis[i].m_122411_(); t.m_128385_("Basis", b); if(f.structure!=null){t.m_128362_("Structure", f.structure); t.m_128359_("Provider", f.provider.toString());} list.add(t); }); tag.m_128365_("Frames", list); return tag;
    }

    private static GolemLocations load(CompoundTag tag) {
        // Entries without an Id are skipped, and a Basis array that is not exactly six long leaves
        // the default order in place; an entry repeating an earlier Id replaces it.
        GolemLocations data = new GolemLocations(); for (Tag e : tag.m_128437_("Frames", 10)) { CompoundTag t=(CompoundTag)e; if(!t.m_128403_("Id")) continue; Frame f=new Frame(BlockPos.m_122022_(t.m_128454_("Pos"))); int[] b=t.m_128465_("Basis"); if(b.length==6) for(int i=0;i<6;i++) f.basis[i]=Direction.m_122376_(b[i]); if(t.m_128403_("Structure")){f.structure=t.m_128342_("Structure");f.provider=ResourceLocation.m_135820_(t.m_128461_("Provider"));} data.frames.put(t.m_128342_("Id"), f);} return data;
    }
}
