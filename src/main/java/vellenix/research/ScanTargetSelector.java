/*
 * Finds what a server player is aiming at for scanning. Entities within ENTITY_RANGE are tried
 * first, and a block ray to BLOCK_RANGE is traced only when no entity is chosen. Entity candidates
 * come either from registered EntitySurface handlers, which build their own selection, or from
 * ordinary entities checked with a sight trace. EntityScanRay.select then picks among them. The
 * resulting Selection joins the ScanTarget from ScanTargetResolver with a display name, a rune
 * origin and a lifetime, plus node data for a ScannableNode block. SURFACES is shared static
 * state: registration is synchronized, and lookups happen only after the thread check.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.content.EldritchPortalBlock;
import vellenix.content.EldritchVoidBlock;
import vellenix.content.FiniteFluidBlock;
import vellenix.content.NodeJarData;
import vellenix.content.PortableHoleBlock;
import vellenix.content.ScannableNode;
import vellenix.content.WardedBlock;

/** Crosshair scan targeting with live entity selection before block tracing. */
public class ScanTargetSelector {
    /**
     * Entities are searched up to twice as far as blocks are traced.
     */
    public static final double ENTITY_RANGE = 10.0D;
    public static final double BLOCK_RANGE = 5.0D;

    private ScanTargetSelector() {}

    /**
     * The TreeMap orders surfaces by id, so when several surfaces support one entity, the one with
     * the smallest id is used.
     */
    private static final Map<ResourceLocation, EntitySurface>
            SURFACES = new TreeMap<>();

    /**
     * Each id may be registered only once; a repeat throws and keeps the first surface. A null id
     * or surface throws NullPointerException.
     */
    public static synchronized void registerEntitySurface(ResourceLocation id,
            EntitySurface surface) {
        if (SURFACES.putIfAbsent(Objects.requireNonNull(id),
                Objects.requireNonNull(surface)) != null) {
            throw new IllegalArgumentException("Duplicate scan surface " + id);
        }
    }

    /**
     * Returns null rather than an Optional when no surface claims the entity, and callers test for
     * null.
     */
    private static EntitySurface surface(Entity entity) {
        for (EntitySurface surface : SURFACES.values()) {
            if (surface.supports(entity)) return surface;
        }
        return null;
    }

    /**
     * The runeOrigin of a selection from select also serves as the surface's hit point during
     * entity picking.
     */
    public interface EntitySurface {
        boolean supports(Entity entity);

        Optional<Selection> select(ServerPlayer player, Entity entity);
    }

    /**
     * node is filled only for block selections on a ScannableNode; entity selections use the
     * shorter constructor, which leaves it empty.
     */
    public record Selection(ScanTarget target, Component name, Vec3 runeOrigin,
            int runeLifetime, Optional<NodeJarData> node) {
        public Selection(ScanTarget target, Component name, Vec3 runeOrigin,
                int runeLifetime) {
            this(target, name, runeOrigin, runeLifetime, Optional.empty());
        }
    }

    /** Resolves the target the player is aiming at, entities before blocks. */
    public static Optional<ScanTarget> resolve(ServerPlayer player) {
        return select(player).map(Selection::target);
    }

    /** Builds the full selection: target, display name and rune placement. */
    public static Optional<Selection> select(ServerPlayer player) {
        requireThread(player);
        // Players failing any of the three state checks get no selection.
        if (!player.m_6084_() || player.m_213877_() || player.m_5833_()) return Optional.empty();
        Optional<Entity> entity = pointedEntity(player);
        if (entity.isPresent()) {
            Entity value = entity.get();
            EntitySurface surface = surface(value);
            // A surface's answer is final even when it is empty; the normal entity resolver is not
            // tried.
            if (surface != null) return surface.select(player, value);
            Component name = value instanceof ItemEntity item
                    ? item.m_32055_().m_41786_() : value.m_7755_();
            // The rune sits at the entity position shifted -0.5 on x and z and up by half of
            // m_20192_. The lifetime is m_20206_ times 15, truncated, so 0.5 gives 7.
            return ScanTargetResolver.entity(value).map(target -> new Selection(target, name,
                    value.m_20182_().m_82520_(-0.5D, value.m_20192_() / 2.0D, -0.5D),
                    (int) (value.m_20206_() * 15.0F)));
        }
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(BLOCK_RANGE));
        // The block ray runs in non-sight mode, so fluids count by fill level and are passed
        // through while the player sneaks.
        Trace hit = trace(player.m_284548_(), player, eye, end, false);
        // If the ray hits nothing, or reaches an unloaded position first, there is no selection.
        if (hit.position() == null) return Optional.empty();
        var position = hit.position();
        BlockState state = WardedBlock.queryOriginal(player.m_284548_(), position);
        java.util.Optional<BlockScanMapping.Target> mapped = BlockScanTargets.target(state);
        // Mapped blocks are named after their mapped item when it exists.
        Component name = state.m_60734_().m_49954_();
        // If a mapped item does not resolve to a registered item, the block keeps its own name.
        if (mapped.isPresent() && mapped.get().modernItem() != null) {
            Item item = ForgeRegistries.ITEMS.getValue(
                    ResourceLocation.parse(mapped.get().modernItem()));
            if (item != null && item != Items.f_41852_) name = new ItemStack(item).m_41786_();
        }
        Component displayName = name;
        // Node data is read from the block entity here, separately from the node target the
        // resolver builds.
        Optional<NodeJarData> node = player.m_284548_().m_7702_(position) instanceof ScannableNode value
                ? Optional.of(new NodeJarData(value.aspects(), value.nodeType(),
                        value.nodeModifier(), value.nodeId()))
                : Optional.empty();
        // The rune is placed 0.25 above the block position and lasts 15.
        return ScanTargetResolver.block(player.m_284548_(), position).map(target ->
                new Selection(target, displayName,
                        Vec3.m_82528_(position).m_82520_(0.0D, 0.25D, 0.0D), 15, node));
    }

    /** @return the entity the player is pointing at within entity range, if any. */
    public static Optional<Entity> pointedEntity(ServerPlayer player) {
        requireThread(player);
        Vec3 eye = player.m_146892_();
        Vec3 direction = player.m_20154_().m_82490_(ENTITY_RANGE);
        Vec3 end = eye.m_82549_(direction);
        // Reject non-finite look vectors before querying the level.
        if (!finite(eye) || !finite(end)) return Optional.empty();
        ArrayList<EntityScanRay.Candidate<Entity>> candidates = new ArrayList<>();
        // The search box is the player's box stretched along the full look vector, and entities
        // failing either check are dropped before hit testing.
        for (Entity entity : player.m_284548_().m_6249_(player,
                player.m_20191_().m_82369_(direction),
                item -> !item.m_213877_() && !item.m_5833_())) {
            EntitySurface surface = surface(entity);
            if (surface != null) {
                // Surfaces returning an empty selection add no candidate.
                Optional<Selection> selection = surface.select(player, entity);
                // Surfaces are hit-tested against a tiny box around their rune origin
                // and always count as visible.
                selection.ifPresent(hit -> candidates.add(new EntityScanRay.Candidate<>(entity,
                        new AABB(hit.runeOrigin(), hit.runeOrigin()).m_82400_(0.001D), 0.0F,
                        1.0F, true)));
                continue;
            }
            float distance = player.m_20270_(entity);
            // Entities closer than 0.5 are skipped.
            if (distance < 0.5F) continue;
            // Visibility is a sight-mode trace from the player's eye to the entity's eye point;
            // any block shape crossing that line hides the entity.
            boolean visible = !trace(player.m_284548_(), player, eye, entity.m_146892_(), true)
                    .blocked();
            candidates.add(new EntityScanRay.Candidate<>(entity, entity.m_20191_(),
                    entity.m_6143_(), distance, visible));
        }
        return EntityScanRay.select(eye, end, candidates);
    }

    /**
     * blocked with a null position marks a non-finite or unloaded ray, and unblocked means the ray
     * ran its whole length.
     */
    private record Trace(boolean blocked, BlockPos position) {}

    /** Traces blocks along the ray. Portable holes and eldritch voids or portals count
     * as full blocks; fluids are solid only when full, and transparent while sneaking. */
    private static Trace trace(ServerLevel level, Entity observer, Vec3 from, Vec3 to,
            boolean entitySight) {
        // Non-finite endpoints count as blocked with no position, which the callers treat as no
        // hit and as hidden.
        if (!finite(from) || !finite(to)) return new Trace(true, null);
        CollisionContext context = CollisionContext.m_82750_(observer);
        // The visitor returns null to move on to the next block and a Trace to stop. The final
        // lambda supplies the unblocked result when the ray runs out.
        return BlockGetter.m_151361_(from, to, context, (collision, position) -> {
            // An unloaded block stops the trace, so nothing beyond it can be hit or seen.
            if (!level.m_46805_(position)) return new Trace(true, null);
            BlockState state = level.m_8055_(position);
            VoxelShape shape = state.m_60651_(level, position, collision);
            boolean hole = state.m_60734_() instanceof PortableHoleBlock;
            // These blocks are hit as full cubes whatever their own shape is.
            if (hole || state.m_60734_() instanceof EldritchVoidBlock
                    || state.m_60734_() instanceof EldritchPortalBlock) {
                shape = Shapes.m_83144_();
            }
            if (entitySight) {
                var visual = state.m_60771_(level, position, collision);
                // In sight mode, blocks whose m_60771_ shape passes m_83281_ are looked through,
                // except portable holes, which always block.
                if (!hole && visual.m_83281_()) return null;
            } else if (observer.m_6144_() && (state.m_60734_() instanceof LiquidBlock
                    || state.m_60734_() instanceof FiniteFluidBlock)) {
                // A sneaking player aims through every kind of fluid.
                shape = Shapes.m_83040_();
            } else if (state.m_60734_() instanceof FiniteFluidBlock fluid) {
                // Finite fluids block only when QUANTA equals the fluid's capacity; any lower
                // level is passed through.
                shape = state.m_61143_(FiniteFluidBlock.QUANTA) == fluid.capacity()
                        ? Shapes.m_83144_() : Shapes.m_83040_();
            } else if (state.m_60734_() instanceof LiquidBlock) {
                // Liquid blocks block only when their fluid state passes m_76170_.
                shape = state.m_60819_().m_76170_() ? Shapes.m_83144_() : Shapes.m_83040_();
            }
            Vec3 offset = Vec3.m_82528_(position);
            // Shape boxes are local to the block, so both ends of the ray are moved into block
            // coordinates first.
            Vec3 localFrom = from.m_82546_(offset);
            Vec3 localTo = to.m_82546_(offset);
            for (AABB bounds : shape.m_83299_()) {
                if (ScanRayIntersection.intersect(bounds, localFrom, localTo).isPresent()) {
                    // The first box crossed stops the trace at this block.
                    return new Trace(true, position.m_7949_());
                }
            }
            return null;
        }, ignored -> new Trace(false, null));
    }

    private static boolean finite(Vec3 value) {
        // A NaN or infinite value on any axis fails the check.
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    private static void requireThread(ServerPlayer player) {
        // A player with no server, or a call from another thread, throws.
        if (player.m_20194_() == null || !player.m_20194_().m_18695_()) {
            throw new IllegalStateException("Scan aiming must run on the owning server thread");
        }
    }
}
