/*
 * Models an aura node as a block entity that holds a current charge and a permanent capacity for
 * each aspect. The server tick regenerates, decays and drains that charge into nearby weaker
 * nodes, and hungry nodes also feed from pulled-in entities and broken blocks. Other devices place
 * timed leases through putInfluence, and the highest-priority live lease overrides type, modifier,
 * capacity multiplier and regeneration speed, with clampCharge trimming charge whenever the winner
 * changes. A wand in use drains primal charge every fifth use tick and records the draining player
 * for display. Saved data keeps the permanent capacity and the charge without lease surplus, while
 * the update tag sent out carries the effective values.
 */
package vellenix.content;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.client.SinisterStoneView;
import vellenix.config.TCConfig;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.nodes.NodeApi;

public class AuraNodeBlockEntity extends BlockEntity implements WandInteractable, RevealedAspectContainer, ScannableNode {
    /**
     * Current charge per aspect; clampCharge keeps each amount at or below base() and keeps an
     * entry for every aspect that has capacity.
     */
    private AspectAmounts aspects = new AspectAmounts();
    /**
     * Permanent capacity per aspect before any lease multiplier; base() returns the effective one.
     */
    private AspectAmounts base = new AspectAmounts();
    private AuraNodeType type = AuraNodeType.NORMAL;
    private AuraNodeModifier modifier;
    private String nodeId = "";
    /**
     * Leases keyed by device id; influence() replaces its pick only on strictly higher priority,
     * so ties go to the smallest id in this sorted order.
     */
    private final SortedMap<ResourceLocation, Lease> influences = new TreeMap<>();
    private int ticks;
    /**
     * regeneration caches period() in ticks, with -1 meaning recompute on the next tick;
     * rechargeWait is a countdown set by a draining neighbour that holds regeneration back.
     */
    private int regeneration = -1; private int rechargeWait;
    /**
     * lock is the strength read from a stabilizer below, 0 when none; lastActive is wall-clock
     * milliseconds of the last regeneration step, and catchUp asks the next tick to recover for
     * the time since.
     */
    private int lock; private long lastActive; private boolean catchUp;
    /**
     * drainer is the player whose wand is currently drawing from this node; drainColor is the
     * color of the last aspect drawn, white by default.
     */
    private UUID drainer; private int drainColor = 0xFFFFFF;
    // The live lease with the highest priority wins.
    private NodeApi.Influence influence() {
        // Without a level the clock is taken as 0, so every lease with a positive expiry counts as
        // live.
        NodeApi.Influence best = null; long now = f_58857_ == null ? 0 : f_58857_.m_46467_();
        for (Lease lease : influences.values()) if (lease.expires > now && (best == null || lease.value.priority() > best.priority())) best = lease.value;
        return best;
    }
    // Charge without the surplus that only exists while a device boosts the capacity.
    public AspectAmounts portableCharge() {
        var values = aspects.copy();
        // Each aspect above its permanent capacity is cut back to it; with no leases the copy is
        // returned untouched. Example: capacity 40 boosted to 80 with charge 65 yields 40.
        if (!influences.isEmpty()) for (var aspect : values.aspects()) if (values.amount(aspect) > base.amount(aspect)) values.reduce(aspect, values.amount(aspect) - base.amount(aspect));
        return values;
    }
    public AspectAmounts permanentBase() { return base.copy(); }
    public AuraNodeType permanentType() { return type; }
    public AuraNodeModifier permanentModifier() { return modifier; }
    private static void validateCapacity(AspectAmounts values) {
        // Rejects any capacity outside 0..1,000,000 before editPermanent changes anything, so a
        // bad map leaves the node as it was.
        for (int capacity : values.view().values()) if (capacity < 0 || capacity > 1000000) throw new IllegalArgumentException("Node capacity outside 0..1000000");
    }
    public void editPermanent(AspectAmounts values, AuraNodeType kind, AuraNodeModifier quality) {
        // Charge is clamped after the change so a lowered capacity or a removed aspect takes
        // effect at once.
        validateCapacity(values); base = values.copy(); type = kind; modifier = quality; clampCharge(); nodeChanged();
    }
    private void clampCharge() {
        // Uses effective capacities, so while a lease multiplies capacity the charge may exceed
        // the permanent base.
        var capacities = base();
        for (var aspect : aspects.aspects()) {
            int n = capacities.amount(aspect);
            // An aspect absent from the capacities is dropped; one that has capacity is cut down
            // to it.
            if (n == 0 && !capacities.contains(aspect)) aspects.remove(aspect);
            else if (aspects.amount(aspect) > n) aspects.reduce(aspect, aspects.amount(aspect) - n);
        }
        // Aspects that gained capacity get a zero entry so recoverOne can pick them.
        for (var aspect : capacities.aspects()) if (!aspects.contains(aspect)) aspects.add(aspect, 0);
    }
    public void addCharge(Aspect aspect, int amount) {
        // Accepts only 0 up to the free space. Example: capacity 50 and charge 45 allow up to 5;
        // when charge already exceeds capacity the free space counts as 0.
        if (amount < 0 || amount > Math.max(0, base().amount(aspect) - aspects.amount(aspect))) throw new IllegalArgumentException("Charge exceeds capacity");
        aspects.add(aspect, amount); sync();
    }
    public void putInfluence(ResourceLocation id, NodeApi.Influence value, int ticks) {
        // Lease length is bounded to 1..1200 ticks and at most 64 distinct ids may hold leases;
        // renewing an id already present is allowed past that count.
        if (ticks < 1 || ticks > 1200) throw new IllegalArgumentException("Lease must last 1..1200 ticks");
        Objects.requireNonNull(value); Objects.requireNonNull(id);
        if (!influences.containsKey(id) && influences.size() >= 64) throw new IllegalStateException("Too many node devices");
        var before = influence(); influences.put(id, new Lease(value, f_58857_.m_46467_() + ticks));
        // Clamping and resync happen only when the winning influence changes, so renewing the same
        // lease does neither.
        if (!Objects.equals(before, influence())) { clampCharge(); nodeChanged(); }
    }
    /**
     * Leases whose expiry is at or before the current clock are removed; any removal clamps and
     * resyncs even if the winner stays the same.
     */
    public void expireInfluences() { if (influences.values().removeIf(lease -> lease.expires <= f_58857_.m_46467_())) { clampCharge(); nodeChanged(); } }
    public void removeInfluence(ResourceLocation id) { if (influences.remove(id) != null) { clampCharge(); nodeChanged(); } }
    /**
     * expires is an absolute clock value: the clock when the lease was stored plus its length in
     * ticks.
     */
    private record Lease(NodeApi.Influence value, long expires) {}

    public AuraNodeBlockEntity(BlockPos pos, BlockState state) { this(TCArcane.AURA_NODE_ENTITY.get(), pos, state); }

    protected AuraNodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public AspectAmounts aspects() { return aspects.copy(); }

    public AspectAmounts revealedAspects() { return aspects(); }
    public AspectAmounts base() {
        // Example: capacity 30 with multiplier 2.5 gives floor(75) = 75; results are capped at
        // 16,000,000, and a lease never adds aspects the base lacks.
        var result = base.copy(); var effect = influence();
        if (effect != null) {
            result = new AspectAmounts();
            for (var aspect : base.aspects()) result.add(aspect, (int) Math.min(16_000_000, Math.floor(base.amount(aspect) * effect.capacityMultiplier())));
        }
        return result;
    }

    @Override
    public AuraNodeType nodeType() {
        var effect = influence();
        // A lease with a null type leaves the permanent type in place.
        return effect != null && effect.type() != null ? effect.type() : type;
    }

    @Override
    public AuraNodeModifier nodeModifier() {
        var effect = influence();
        // Unlike type, a lease replaces the modifier only when overrideModifier is set, and can
        // then set it to null.
        return effect != null && effect.overrideModifier() ? effect.modifier() : modifier;
    }
    public String nodeId() {
        // Built once from values read off the level and the block position, joined with colons,
        // then cached; with no level and no stored id the empty string is returned.
        if (nodeId.isEmpty() && f_58857_ != null)
            nodeId = f_58857_.m_46472_().m_135782_() + ":" + f_58858_.m_123341_() + ":" + f_58858_.m_123342_() + ":" + f_58858_.m_123343_();
        return nodeId;
    }
    public UUID drainer() { return drainer; }
    public int drainColor() { return drainColor; }

    public void configure(AspectAmounts values, AuraNodeType type, AuraNodeModifier modifier, String id, boolean empty) {
        base = values.copy(); aspects = values.copy(); this.type = type; this.modifier = modifier; nodeId = id;
        // Charge is zeroed per aspect rather than cleared, so every capacity aspect keeps a zero
        // entry.
        if (empty) for (var aspect : aspects.aspects()) aspects.reduce(aspect, aspects.amount(aspect));
        nodeChanged();
    }

    public boolean take(Aspect aspect, int amount) {
        // Fails without change on a negative amount, an aspect not present, or when reduce reports
        // it couldn't take the amount; success only marks the entity dirty and sends no update.
        if (amount < 0 || !aspects.contains(aspect) || !aspects.reduce(aspect, amount)) return false;
        m_6596_(); return true;
    }

    public void sync() {
        m_6596_();
        // Only when f_46443_ is false is m_7260_ called, with the current state as both old and
        // new and flag 2.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
    /**
     * Any change to type, modifier, capacity or lock must drop the cached period, which tick then
     * recomputes.
     */
    private void nodeChanged() { regeneration = -1; sync(); }
    /**
     * Ticks per recovered point: 600 without a modifier, 400 bright, 900 pale, and 0 for fading,
     * which disables regeneration.
     */
    private int baseRegeneration() { return nodeModifier() == null ? 600 : switch (nodeModifier()) { case BRIGHT -> 400; case PALE -> 900; case FADING -> 0; }; }
    /**
     * Lock 1 doubles and lock 2 multiplies the period by 20, then a lease divides it by its
     * regeneration multiplier, never below 1 tick. Example: pale, lock 1, multiplier 2 gives 900 ×
     * 2 / 2 = 900.
     */
    private int period() { int raw = baseRegeneration() * (lock == 1 ? 2 : lock == 2 ? 20 : 1); var effect = influence(); return raw == 0 ? 0 : Math.max(1, (int) (raw / (effect == null ? 1 : effect.regenerationMultiplier()))); }
    private boolean recoverOne() {
        // Chooses uniformly among aspects below effective capacity and adds one point; returns
        // false when every aspect is full, which ends the catch-up loop.
        var available = aspects.aspects().stream().filter(aspect -> aspects.amount(aspect) < base().amount(aspect)).toList();
        if (available.isEmpty()) return false; aspects.add(available.get(f_58857_.f_46441_.m_188503_(available.size())), 1); return true;
    }

    public void tick() {
        if (f_58857_ == null) return;
        // Where f_46443_ is set, the tick only pulls entities and, every 50 ticks for dark nodes,
        // reports the position to SinisterStoneView; no charge changes there.
        if (f_58857_.f_46443_) {
            hungryEntities();
            if (++ticks % 50 == 0 && nodeType() == AuraNodeType.DARK) SinisterStoneView.observe(f_58857_, f_58858_);
            return;
        }
        boolean changed = false;
        // Leases are expired before anything reads the influence this tick, and the id is fixed
        // once a level is present.
        expireInfluences(); nodeId();
        ticks++;
        // The stabilizer below is read on the first tick and then every 50 ticks; a changed
        // strength invalidates the cached period.
        if (ticks == 1 || ticks % 50 == 0) {
            int next = f_58857_.m_46805_(f_58858_.m_7495_()) && !f_58857_.m_276867_(f_58858_.m_7495_())
                    && f_58857_.m_7702_(f_58858_.m_7495_()) instanceof NodeStabilizerBlockEntity stabilizer ? stabilizer.lockStrength() : 0;
            if (next != lock) {lock = next; regeneration = -1;}
        }
        // Both calls run every tick, since the non-short-circuit | evaluates each side.
        changed |= hungryEntities() | bullyNearby();
        if (regeneration < 0) regeneration = period();
        // Recover the charge that would have regenerated while the chunk was unloaded.
        if (catchUp) { catchUp = false; long elapsed = Math.max(0, System.currentTimeMillis() - lastActive);
            long recovered = regeneration > 0 ? Math.min(base.total(), elapsed / (regeneration * 75L)) : 0;
            for (long i = 0; i < recovered && recoverOne(); i++) changed = true;
        }
        // Each empty aspect loses one capacity point. With 19 in 20, while capacity stays
        // positive, only the period resets; otherwise the aspect is removed and with 1 in 5 the
        // modifier steps down (bright to none, none to pale, then pale has a further 1 in 5 to
        // become fading). The loop stops after one removal.
        if (ticks % 1200 == 0) {
            for (var aspect : aspects.aspects()) if (aspects.amount(aspect) <= 0) {
                setBase(aspect, base.amount(aspect) - 1); changed = true;
                if (f_58857_.f_46441_.m_188503_(20) != 0 && base.amount(aspect) > 0) regeneration = -1; else { aspects.remove(aspect);
                        if (f_58857_.f_46441_.m_188503_(5) == 0) { if (modifier == AuraNodeModifier.BRIGHT) modifier = null; else if (modifier == null) modifier = AuraNodeModifier.PALE;
                            if (modifier == AuraNodeModifier.PALE && f_58857_.f_46441_.m_188503_(5) == 0) modifier = AuraNodeModifier.FADING; } regeneration = -1;
                break; } }
            // With no aspect left the node ends: an obsidian totem becomes the
            // TCArcane.OBSIDIAN_TOTEM state, a silverwood node log becomes a silverwood log
            // keeping its RotatedPillarBlock property, any other block is removed, and the tick
            // returns at once.
            if (aspects.isEmpty()) {
                if (m_58900_().m_60734_() instanceof ObsidianTotemBlock) f_58857_.m_7731_(f_58858_, TCArcane.OBSIDIAN_TOTEM.get().at(f_58857_, f_58858_), 3);
                else if ((Object) m_58900_().m_60734_() instanceof SilverwoodNodeLogBlock) f_58857_.m_7731_(f_58858_, TCArcane.SILVERWOOD_LOG.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, m_58900_().m_61143_(RotatedPillarBlock.f_55923_)), 3);
                else f_58857_.m_7471_(f_58858_, false);
                return;
            }
        }
        if (rechargeWait > 0) rechargeWait--;
        // Recovery runs on tick multiples of the period, only once the neighbour-set countdown
        // reaches 0, and stamps lastActive for later catch-up.
        if (regeneration > 0 && rechargeWait == 0 && ticks % regeneration == 0) { lastActive = System.currentTimeMillis(); changed |= recoverOne(); m_6596_(); }
        if (ticks % 100 == 0) {
            // The else pairs with the lock check, so both branches need an unstable node and a
            // passing coin flip: unlocked, one random primal point leaves as an orb; locked, the
            // node turns normal with 1 in 10,000 at lock 1 or 1 in 5,000 at lock 2.
            if (nodeType() == AuraNodeType.UNSTABLE && f_58857_.f_46441_.m_188499_()) if (lock == 0) {
                    var primals = aspects.primals();
                    if (!primals.isEmpty()) { var aspect = primals.get(f_58857_.f_46441_.m_188503_(primals.size()));
                        if (take(aspect, 1)) { f_58857_.m_7967_(new AspectOrbEntity(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, aspect, 1)); changed = true; } } }
            else if (f_58857_.f_46441_.m_188503_(10_000 / lock) == 42) { type = AuraNodeType.NORMAL; changed = true; }
            // A locked fading node rises to pale with 1 in 12,500 at lock 1 or 1 in 6,250 at lock
            // 2, checked every 100 ticks.
            if (modifier == AuraNodeModifier.FADING && lock > 0 && f_58857_.f_46441_.m_188503_(12_500 / lock) == 69) { modifier = AuraNodeModifier.PALE; regeneration = -1; changed = true; }
        }
        if (drainer != null) {
            var player = f_58857_.m_46003_(drainer);
            // The drainer is cleared when the player can't be found, m_6117_ is false for them, or
            // the target read from their item in use is missing or differs from this position.
            if (player == null || !player.m_6117_() || WandUseTarget.read(player.m_21211_().m_41783_(), f_58857_.m_46472_().m_135782_().toString())
                    .map(target -> target.x() != f_58858_.m_123341_() || target.y() != f_58858_.m_123342_()
                            || target.z() != f_58858_.m_123343_()).orElse(true)) { drainer = null; changed = true; }
        }
        if (f_58857_ instanceof ServerLevel server) {
            if (ticks % 50 == 0) NodeBiomeEffects.tick(server, f_58858_, nodeType());
            // Every 100 ticks a node that is neither pure nor tainted, standing where the biome
            // matches TCBiomes.TAINTED_LAND, has 1 in 500 to become tainted permanently.
            if (ticks % 100 == 0 && nodeType() != AuraNodeType.PURE && nodeType() != AuraNodeType.TAINTED
                    && server.m_7062_().m_204216_(f_58858_).m_203565_(TCBiomes.TAINTED_LAND) && server.f_46441_.m_188503_(500) == 0) {
                type = AuraNodeType.TAINTED; nodeChanged(); changed = true;
            }
        }
        // All changes from this tick go out in one sync.
        if (changed) sync();
        if (nodeType() == AuraNodeType.PURE && ticks % 50 == 0 && f_58857_ instanceof ServerLevel server) PureNodeBiomeConversion.tick(server, f_58858_);

        if (nodeType() == AuraNodeType.HUNGRY && ticks % 50 == 0) consumeNearbyBlock();
    }
    private boolean hungryEntities() {
        // Does nothing unless the node is hungry and the hardNodes server option is on; returns
        // whether charge or capacity grew.
        if (nodeType() != AuraNodeType.HUNGRY || !TCConfig.SERVER.hardNodes.get()) return false; boolean changed = false;
        var center = Vec3.m_82512_(f_58858_);
        for (Entity entity : f_58857_.m_45933_(null, new AABB(f_58858_).m_82400_(15))) {
            // Players with either checked ability flag or with m_5833_ set are skipped; where
            // f_46443_ is set, only players passing m_7578_ are moved.
            if (entity instanceof Player player && (player.m_150110_().f_35937_ || player.m_150110_().f_35934_ || player.m_5833_()) || (f_58857_.f_46443_ && !(entity instanceof Player player2 && player2.m_7578_()))) continue;
            var offset = center.m_82546_(entity.m_20182_()); double distance = offset.m_82553_();
            // Within a squared distance of 2 from the center, an entity passing m_6084_ and not
            // m_20147_ takes 1 damage per tick; if m_6084_ then fails, its aspects are eaten.
            if (!f_58857_.f_46443_ && entity.m_6084_() && !entity.m_20147_() && distance * distance < 2) {
                var swallowed = entity instanceof ItemEntity item ? item.m_32055_().m_255036_(1) : ItemStack.f_41583_;
                entity.m_6469_(f_58857_.m_269111_().m_269341_(), 1); if (!entity.m_6084_()) {
                    // An item entity is valued by one item of its stack, any other entity by its
                    // own aspects, then both are reduced to primal sums.
                    var food = !swallowed.m_41619_() ? ItemStackAspects.resolve(swallowed).orElseGet(AspectAmounts::new)
                            : EntityAspects.resolve(entity).map(value -> value.aspects()).orElseGet(AspectAmounts::new);
                    food = TCAspects.catalog().toPrimals(food, AspectCatalog.Reduction.SUM);
                    if (!food.isEmpty()) { var aspect = food.aspects().get(f_58857_.f_46441_.m_188503_(food.size()));
                        // One random primal fills charge by a point if below permanent capacity;
                        // otherwise capacity grows by 1 with chance amount / (1 + 2 × capacity).
                        // Example: capacity 10 and amount 3 give 3 in 21.
                        if (aspects.amount(aspect) < base.amount(aspect)) {aspects.add(aspect, 1); changed = true;}
                        else if (f_58857_.f_46441_.m_188503_((int) Math.min(Integer.MAX_VALUE, 1 + Math.max(0, ((long) base.amount(aspect)) * 2))) < food.amount(aspect) && base.amount(aspect) < Integer.MAX_VALUE) {base.add(aspect, 1); changed = true;} }}}
            // Server players aren't pushed here; the lower distance bound avoids dividing by zero.
            if (!(entity instanceof ServerPlayer) && distance > 1.0E-8 && distance < 15) {
                // Dividing by distance normalises the offset, so the push has size (1 − d/15)²,
                // scaled 0.15 horizontally and 0.25 vertically. Example: d = 5 gives about 0.44.
                double pull = Math.pow(1 - distance / 15, 2) / distance;
                entity.m_20256_(entity.m_20184_().m_82520_(offset.f_82479_ * pull * 0.15, offset.f_82480_ * pull * 0.25, offset.f_82481_ * pull * 0.15));
                entity.f_19812_ = true; }}
        return changed;
    }

    private void consumeNearbyBlock() {
        var random = f_58857_.f_46441_;
        // Each axis offset is a difference of two values in 0..15, so it spans −15..15 weighted
        // toward 0.
        var target = f_58858_.m_7918_(random.m_188503_(16) - random.m_188503_(16), random.m_188503_(16) - random.m_188503_(16), random.m_188503_(16) - random.m_188503_(16));
        // Gives up unless m_7232_ holds for every chunk column, coordinate shifted by 4, between
        // node and target, before any ray is cast.
        for (int x = Math.min(target.m_123341_(), f_58858_.m_123341_()) >> 4; x <= Math.max(target.m_123341_(), f_58858_.m_123341_()) >> 4; x++)
            for (int z = Math.min(target.m_123343_(), f_58858_.m_123343_()) >> 4; z <= Math.max(target.m_123343_(), f_58858_.m_123343_()) >> 4; z++)
                if (!f_58857_.m_7232_(x, z)) return;
        int surface = f_58857_.m_6924_(Heightmap.Types.MOTION_BLOCKING, target.m_123341_(), target.m_123343_());
        // Target height is clamped to at most the MOTION_BLOCKING height and at least m_141937_.
        target = new BlockPos(target.m_123341_(), Math.max(f_58857_.m_141937_(), Math.min(target.m_123342_(), surface)), target.m_123343_());
        var start = Vec3.m_82512_(f_58858_); var end = Vec3.m_82512_(target);
        var hit = f_58857_.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, null));
        // Only a block hit other than the node itself, with squared distance below 256 (16
        // blocks), is considered.
        if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82425_().equals(f_58858_) || start.m_82557_(Vec3.m_82528_(hit.m_82425_())) >= 256) return;
        var state = f_58857_.m_8055_(hit.m_82425_()); float hardness = state.m_60800_(f_58857_, hit.m_82425_());
        // Only when m_60795_ is false and hardness lies in 0 up to but not including 5 is the
        // block destroyed through m_46961_.
        if (!state.m_60795_() && hardness >= 0 && hardness < 5) f_58857_.m_46961_(hit.m_82425_(), true);
    }

    private void setBase(Aspect aspect, int amount) {
        // Callers pass the absolute target: raising goes through merge, lowering reduces by the
        // difference.
        if (amount > base.amount(aspect)) base.merge(aspect, amount); else base.reduce(aspect, base.amount(aspect) - amount);
    }

    public void rejuvenate(boolean researched, RandomSource random) {
        // Primal capacities move by −2..+6 when researched and −2..+3 otherwise; other aspects
        // lose one point half the time.
        for (var aspect : aspects.aspects()) { int capacity = base.amount(aspect); if (aspect.isPrimal()) setBase(aspect, capacity - 2 + random.m_188503_(researched ? 9 : 6)); else if (random.m_188499_()) setBase(aspect, capacity - 1); }
        for (var aspect : TCAspects.catalog().primals()) {
            // Each primal may be raised to 1..3 when researched or 1..2 otherwise; when raised it
            // also gains a charge point unless charge already fills the new capacity.
            int candidate = random.m_188503_(researched ? 4 : 3);
            if (candidate > 0 && candidate > base.amount(aspect)) { setBase(aspect, candidate);
                int excess = Math.max(0, 1 + aspects.amount(aspect) - base.amount(aspect));
                aspects.add(aspect, 1 - excess); }}
        // The else-if chain improves the modifier by at most one step: fading to pale or pale to
        // none on a coin flip, none to bright with 1 in 5.
        if (modifier == AuraNodeModifier.FADING && random.m_188499_()) modifier = AuraNodeModifier.PALE;
        else if (modifier == AuraNodeModifier.PALE && random.m_188499_()) modifier = null;
        else if (modifier == null && random.m_188503_(5) == 0) modifier = AuraNodeModifier.BRIGHT;
        nodeChanged();
    }

    // Drains a point from a weaker unlocked node close by.
    private boolean bullyNearby() {
        // Lock 2 still lets this node drain others; only lock 1, a fading modifier or a non-node
        // block keep it passive.
        if (!(m_58900_().m_60734_() instanceof AuraNodeBlock) || lock == 1 || nodeModifier() == AuraNodeModifier.FADING) return false;
        boolean strong = nodeType() == AuraNodeType.HUNGRY || nodeModifier() == AuraNodeModifier.BRIGHT;
        // Attempt interval in ticks: no modifier 2 (checked first, so a hungry node without
        // modifier also uses 2), hungry or bright 1, pale 3, otherwise 2.
        int interval = nodeModifier() == null ? 2 : strong ? 1 : nodeModifier() == AuraNodeModifier.PALE ? 3 : 2;
        if (ticks % interval != 0) return false;
        var random = f_58857_.f_46441_;
        // Target offsets are −4..4 on each axis; pale nodes also skip half their attempts.
        var target = f_58858_.m_7918_(random.m_188503_(5) - random.m_188503_(5), random.m_188503_(5) - random.m_188503_(5), random.m_188503_(5) - random.m_188503_(5));
        if (nodeModifier() == AuraNodeModifier.PALE && random.m_188499_()) return false;
        if (target.equals(f_58858_) || !f_58857_.m_46805_(target) || !(f_58857_.m_7702_(target) instanceof AuraNodeBlockEntity other)
                || !(other.m_58900_().m_60734_() instanceof AuraNodeBlock) || other.lock > 0 || other.aspects.isEmpty()
                || (other.aspects.total() + other.base.total()) / 2 >= (aspects.total() + base.total()) / 2) return false;
        var aspect = other.aspects.aspects().get(random.m_188503_(other.aspects.size()));
        if (!other.take(aspect, 1)) return false;
        // The point fills our charge if there is room; otherwise capacity grows with 1 in (1 +
        // capacity), or 1 in (1 + capacity / 1.5) for strong nodes.
        if (aspects.amount(aspect) < base.amount(aspect)) aspects.add(aspect, 1);
        else if (random.m_188503_((int) Math.min(Integer.MAX_VALUE, 1 + Math.max(0, (long) (base.amount(aspect) / (strong ? 1.5 : 1))))) == 0) {
            if (base.amount(aspect) < Integer.MAX_VALUE) base.add(aspect, 1);
            if (nodeModifier() == AuraNodeModifier.PALE && random.m_188503_(100) == 0) { modifier = null; regeneration = -1; }
            // After a capacity gain the victim loses a capacity point with 1 in 3.
            if (random.m_188503_(3) == 0) other.setBase(aspect, other.base.amount(aspect) - 1);
        }
        // The victim's regeneration is held off for half its current period, and the zap packet
        // shows the transfer.
        other.rechargeWait = other.regeneration / 2; other.sync();
        FocusEffectPacket.nodeZap(f_58857_, target.m_252807_(), f_58858_.m_252807_());
        return true;
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack stack, Player player) {
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            // Records this position on the wand, then passes the hand holding the stack to
            // m_6672_; returning the stack signals the interaction was taken.
            wand.setObjectInUse(stack, level, f_58858_);

            player.m_6672_(player.m_21205_() == stack
                    ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND);

            return Optional.of(stack);
        }

        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack stack, Player player, int remainingTicks) {
        if (f_58857_ == null || !(stack.m_41720_() instanceof CastingWandItem wand)) return;
        // Looking anywhere but this node within block reach calls m_5810_ on the player and
        // nothing is drained.
        HitResult hit = player.m_19907_(player.getBlockReach(), 1F, false);
        if (!(hit instanceof BlockHitResult blockHit)
                || hit.m_6662_() != HitResult.Type.BLOCK
                || !blockHit.m_82425_().equals(f_58858_)) {
            player.m_5810_();
            return;
        }

        // Draining happens only for a server player and only on every fifth remaining tick.
        if (f_58857_.f_46443_ || remainingTicks % 5 != 0
                || !(player instanceof ServerPlayer serverPlayer)) return;

        var research = KnowledgeSavedData.get(serverPlayer.m_20194_())
                .snapshot(player.m_20148_()).map(PlayerKnowledge::researchMarkers).orElse(Set.of());

        // One point per step, plus one each for NODETAPPER1 and NODETAPPER2, so 1..3.
        int rate = 1 + (research.contains("NODETAPPER1") ? 1 : 0) + (research.contains("NODETAPPER2") ? 1 : 0);
        // With NODEPRESERVE, while m_6144_ is false and the wand has neither wood rod nor iron
        // cap, one point of each aspect is left behind.
        boolean preserve = !player.m_6144_() && research.contains("NODEPRESERVE")
                && wand.rod(stack) != WandParts.Rod.WOOD && wand.cap(stack) != WandParts.Cap.IRON;
        var candidates = aspects.primals().stream()
                        .filter(aspect -> aspects.amount(aspect) > (preserve ? 1 : 0)
                                && wand.vis(stack, aspect) < wand.capacity(stack)).toList();

        // With nothing to drain, the displayed drainer is cleared.
        if (candidates.isEmpty()) {
            if (drainer != null) {
                drainer = null;
                sync();
            }
            return;
        }

        var aspect = candidates.get(f_58857_.f_46441_.m_188503_(candidates.size()));
        int amount = Math.min(rate, aspects.amount(aspect) - (preserve ? 1 : 0));
        // Wand vis counts 100 per node point; this first call only tests how much fits.
        int accepted = wand.receiveVis(stack, aspect, amount * 100, true);

        if (accepted <= 0) return;

        accepted = wand.receiveVis(stack, aspect, accepted, false);
        // Accepted vis is rounded up to whole points. Example: amount 2 with 150 accepted takes 2
        // points; 50 accepted takes 1.
        int leftover = amount - ((accepted + 99) / 100);

        if (leftover < amount) {
            take(aspect, amount - leftover);
            drainColor = aspect.color();
            drainer = player.m_20148_();
            sync();
        }
    }

    @Override
    public void onWandRelease(ItemStack stack, Level level, Player player, int remainingTicks) {
        // Only the player recorded as drainer clears it.
        if (player.m_20148_().equals(drainer)) {
            drainer = null; sync();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Calling nodeId() here stores the id even before the first tick.
        tag.m_128359_("nodeId", nodeId());
        tag.m_128356_("lastActive", lastActive);
        // Stores the permanent type and modifier, not lease overrides, with −1 for no modifier.
        tag.m_128344_("type", (byte) type.ordinal());
        tag.m_128344_("modifier", modifier == null ? (byte) -1 : (byte) modifier.ordinal());
        // Lease surplus is dropped before saving, so saved charge never exceeds permanent
        // capacity.
        var persisted = portableCharge();
        AspectNbt.write(tag, persisted);
        AspectNbt.write(tag, "AspectsBase", base);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Leases are never saved; they must be placed again after loading.
        influences.clear();
        nodeId = tag.m_128461_("nodeId");
        lastActive = tag.m_128454_("lastActive");
        type = AuraNodeType.fromId(tag.m_128445_("type"));
        modifier = tag.m_128441_("modifier") ? AuraNodeModifier.fromId(tag.m_128445_("modifier")) : null;
        aspects = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        base = AspectNbt.read(tag, "AspectsBase", TCAspects.catalog()).amounts();
        // When no AspectsBase amounts were read but nodeVisBase is positive, every charged aspect
        // gets that value as capacity.
        if (base.isEmpty() && tag.m_128448_("nodeVisBase") > 0)
            for (var aspect : aspects.aspects()) base.merge(aspect, tag.m_128448_("nodeVisBase"));
        // Catch-up is requested when more than one base period, at 75 ms per tick and ignoring
        // lock and leases, passed since the last regeneration. Example: a 600-tick period needs
        // over 45,000 ms.
        regeneration = -1; catchUp = lastActive > 0 && baseRegeneration() > 0
                && System.currentTimeMillis() - lastActive > baseRegeneration() * 75L;
        // Drainer and draincolor are written only by the update tag; when absent the drainer is
        // null and the color white.
        drainer = tag.m_128403_("Drainer") ? tag.m_128342_("Drainer") : null;
        drainColor = tag.m_128441_("draincolor") ? tag.m_128451_("draincolor") : 0xFFFFFF;
    }

    @Override
    public CompoundTag m_5995_() {
        var tag = m_187482_();

        // Unlike saved data, this tag carries the full charge and the effective type, modifier and
        // capacity with any lease applied.
        AspectNbt.write(tag, aspects);
        tag.m_128344_("type", (byte) nodeType().ordinal());

        tag.m_128344_("modifier", nodeModifier() == null ? (byte) -1 : (byte) nodeModifier().ordinal());
        AspectNbt.write(tag, "AspectsBase", base());

        if (drainer != null) tag.m_128362_("Drainer", drainer);

        tag.m_128405_("draincolor", drainColor);

        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
