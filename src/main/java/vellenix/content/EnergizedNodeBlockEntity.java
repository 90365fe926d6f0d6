/*
 * Aura node block entity that turns its base aura into a per-tick vis supply and hands it to the
 * network through drainSource. Supply is the square root of the aura reduced to primals, scaled by
 * the modifier and jittered for unstable nodes, and is rebuilt whenever the aura or the lease set
 * changes. UUID-keyed leases add bonus aura until a game-time expiry and are dropped on load,
 * removal and unload. Each game tick the first replenish refills an available budget from supply,
 * and drains record what they take so a mid-tick rebuild keeps that spending.
 */
package vellenix.content;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

import thaumcraft.api.LiveBlockEntity;

/**
 * Energized aura node that supplies primal vis to the network. Its supply can be
 * temporarily raised by amplifier leases.
 */
public class EnergizedNodeBlockEntity extends VisNetworkNodeBlockEntity implements RevealedAspectContainer, ScannableNode {

    /**
     * Base aura; a new node holds 20 of each primal, which gives 4 of each in supply because
     * floor(sqrt 20) is 4.
     */
    private AspectAmounts aura = new AspectAmounts();
    private AspectAmounts supply = new AspectAmounts();
    /**
     * Budget left for the tick stored in suppliedAt; spentThisTick counts what drains took in that
     * tick.
     */
    private AspectAmounts available = new AspectAmounts();
    private final Map<UUID, AuraLease> amplifiers = new HashMap<>();
    private AspectAmounts spentThisTick = new AspectAmounts();
    private AuraNodeType type = AuraNodeType.NORMAL;
    private AuraNodeModifier modifier;
    private String nodeId = "blank";
    /**
     * Game time of the last budget reset; MIN_VALUE makes the first replenish always reset.
     */
    private long suppliedAt = Long.MIN_VALUE;

    public EnergizedNodeBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ENERGIZED_NODE_ENTITY.get(), pos, state);
        for (String primal : new String[]{"aer", "ignis", "terra", "aqua", "ordo", "perditio"}) {
            aura.add(TCAspects.catalog().require(primal), 20);
        }
    }

    @Override
    public int range() {
        return 8;
    }

    @Override
    public boolean source() {
        return true;
    }

    public AspectAmounts aura() {
        return aura.copy();
    }

    public AspectAmounts supply() {
        expireAmplifiers();
        return supply.copy();
    }

    public AspectAmounts effectiveAura() {
        expireAmplifiers();
        return combinedAura();
    }

    public int activeAmplifierCount() {
        expireAmplifiers();
        return amplifiers.size();
    }

    public boolean amplify(UUID source, AspectAmounts bonus, int ticks) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(bonus);
        // Bad arguments throw, while refusals (client side, or a 1025th distinct source) return
        // false; an existing source can always renew.
        if (ticks < 1 || ticks > 1200 || bonus.isEmpty()) {
            throw new IllegalArgumentException("Invalid amplifier lease");
        }
        for (Aspect aspect : bonus.aspects()) {
            if (!aspect.isPrimal() || bonus.amount(aspect) < 0
                    || bonus.amount(aspect) > 1_000_000) {
                throw new IllegalArgumentException("Invalid amplifier aura");
            }
        }
        if (!LiveBlockEntity.server(this)) {
            return false;
        }
        expireAmplifiers();
        if (!amplifiers.containsKey(source) && amplifiers.size() >= 1024) {
            return false;
        }
        AuraLease previous = amplifiers.put(source, new AuraLease(
                bonus.copy(), f_58857_.m_46467_() + ticks));
        // Renewing with an equal bonus only moves the expiry, leaving supply and any unstable roll
        // untouched.
        if (previous == null || !previous.bonus.view().equals(bonus.view())) {
            rebuildSupply();
        }
        return true;
    }

    public boolean removeAmplifier(UUID source) {
        if (!LiveBlockEntity.server(this)) {
            return false;
        }
        if (amplifiers.remove(source) == null) {
            return false;
        }
        rebuildSupply();
        return true;
    }

    public void clearAmplifiers() {
        if (!LiveBlockEntity.server(this) || amplifiers.isEmpty()) {
            return;
        }
        amplifiers.clear();
        rebuildSupply();
    }

    private void expireAmplifiers() {
        // Clients never expire leases; on the server, leases with expiry at or before now are
        // dropped and supply rebuilt.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        if (amplifiers.values().removeIf(lease -> lease.expires <= f_58857_.m_46467_())) {
            rebuildSupply();
        }
    }

    private AspectAmounts combinedAura() {
        AspectAmounts result = aura.copy();
        for (AuraLease lease : amplifiers.values()) {
            for (Aspect aspect : lease.bonus.aspects()) {
                // Sums are made in long and capped at Integer.MAX_VALUE so large bonuses cannot
                // wrap negative; the entry is then replaced by the capped sum.
                long amount = (long) result.amount(aspect) + lease.bonus.amount(aspect);
                result.remove(aspect);
                result.add(aspect, (int) Math.min(Integer.MAX_VALUE, amount));
            }
        }
        return result;
    }

    @Override
    public AspectAmounts aspects() {
        // Network and scanner views report the computed supply, not the base aura.
        return supply();
    }

    @Override
    public AspectAmounts revealedAspects() {
        return supply();
    }

    @Override
    public AuraNodeType nodeType() {
        return type;
    }

    @Override
    public AuraNodeModifier nodeModifier() {
        return modifier;
    }

    @Override
    public String nodeId() {
        return nodeId;
    }

    public void configure(AspectAmounts aura, AuraNodeType type, AuraNodeModifier modifier, String id) {
        this.aura = aura.copy();
        this.type = type;
        this.modifier = modifier;
        this.nodeId = id;
        // Clearing spending and suppliedAt makes the next replenish start a full budget from the
        // new supply.
        this.spentThisTick = new AspectAmounts();
        this.suppliedAt = Long.MIN_VALUE;
        rebuildSupply();
    }

    public void tick() {
        tickNetwork();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }
        // About once in 500 ticks an unstable node empties its supply; replenish then rebuilds it
        // at once, rolling new jitter.
        if (this.type == AuraNodeType.UNSTABLE && this.f_58857_.f_46441_.m_188503_(500) == 1) {
            this.supply = new AspectAmounts();
        }
        replenish();
    }

    private void replenish() {
        if (this.f_58857_ == null) {
            return;
        }
        expireAmplifiers();
        // Rebuilds an empty supply from a non-empty aura, which also covers a new node whose
        // constructor never built one.
        if (supply.isEmpty() && !aura.isEmpty()) {
            rebuildSupply();
        }
        // Only the first call in a game tick refills the budget, so all drains in that tick share
        // it.
        if (suppliedAt != f_58857_.m_46467_()) {
            available = supply.copy();
            spentThisTick = new AspectAmounts();
            suppliedAt = f_58857_.m_46467_();
        }
    }

    private AspectAmounts calculateSupply(AspectAmounts source, boolean allowVolatility) {
        AspectAmounts primals = TCAspects.catalog().toPrimals(source, AspectCatalog.Reduction.MAXIMUM);
        AspectAmounts result = new AspectAmounts();
        for (Aspect aspect : primals.aspects()) {
            double amount = Math.max(0, primals.amount(aspect));
            if (modifier != null) {
                amount *= switch (modifier) {
                    case BRIGHT -> 1.2F;
                    case PALE -> 0.8F;
                    case FADING -> 0.5F;
                };
            }
            // Amount is capped to int, rooted and floored: 20 gives 4, BRIGHT makes 24 and still
            // gives 4, FADING makes 10 and gives 3.
            int output = (int) Math.floor((float) Math.sqrt((int) Math.min(Integer.MAX_VALUE, amount)));
            if (allowVolatility && type == AuraNodeType.UNSTABLE && f_58857_ != null) {
                // Unstable nodes shift each aspect by -2..+2; results of 0 or less leave the
                // aspect out of supply.
                output += f_58857_.f_46441_.m_188503_(5) - 2;
            }
            if (output > 0) {
                result.add(aspect, output);
            }
        }
        return result;
    }

    private void rebuildSupply() {
        this.supply = calculateSupply(combinedAura(), true);
        if (f_58857_ != null && suppliedAt == f_58857_.m_46467_()) {
            // Mid-tick, the budget becomes new supply minus what was already spent, floored at 0:
            // supply 6 with 3 spent leaves 3, supply 2 with 3 spent leaves 0.
            available = new AspectAmounts();
            for (Aspect aspect : supply.aspects()) {
                available.add(aspect, Math.max(0, supply.amount(aspect) - spentThisTick.amount(aspect)));
            }
        }
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // A server-side block update sends the new supply to clients through the update tag.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    protected int drainSource(Aspect aspect, int amount) {
        replenish();
        // Grants at most what is left this tick and records it as spent, returning 0 once that
        // aspect is used up.
        int drained = Math.min(available.amount(aspect), amount);
        if (drained > 0) {
            available.reduce(aspect, drained);
            spentThisTick.add(aspect, drained);
        }
        return drained;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("nodeId", nodeId);
        tag.m_128344_("type", (byte) type.ordinal());
        tag.m_128344_("modifier", modifier == null ? -1 : (byte) modifier.ordinal());
        AspectNbt.write(tag, aura);
        // With leases active, the saved supply is recomputed from base aura without jitter so
        // bonuses are not stored; with none, the current supply is saved as is.
        AspectNbt.write(tag, "AEB", amplifiers.isEmpty() ? supply : calculateSupply(aura, false));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        nodeId = tag.m_128461_("nodeId");
        type = AuraNodeType.fromId(tag.m_128445_("type"));
        modifier = AuraNodeModifier.fromId(tag.m_128445_("modifier"));
        aura = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        supply = AspectNbt.read(tag, "AEB", TCAspects.catalog()).amounts();
        // Loaded aura drops negative amounts and loaded supply keeps only positive primals; leases
        // and the tick budget start empty.
        for (Aspect aspect : aura.aspects()) {
            if (aura.amount(aspect) < 0) {
                aura.remove(aspect);
            }
        }
        for (Aspect aspect : supply.aspects()) {
            if (!aspect.isPrimal() || supply.amount(aspect) <= 0) {
                supply.remove(aspect);
            }
        }
        amplifiers.clear();
        spentThisTick = new AspectAmounts();
        available = new AspectAmounts();
        suppliedAt = Long.MIN_VALUE;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = m_187482_();
        // Clients get the live supply, lease bonuses included, in place of the AEB value the save
        // wrote.
        AspectNbt.write(tag, "AEB", supply);
        return tag;
    }

    @Override
    public void m_7651_() {
        // Leases and supply do not outlive removal or chunk unloading.
        amplifiers.clear();
        supply = new AspectAmounts();
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        amplifiers.clear();
        supply = new AspectAmounts();
        super.onChunkUnloaded();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    private record AuraLease(AspectAmounts bonus, long expires) {
    }
}
