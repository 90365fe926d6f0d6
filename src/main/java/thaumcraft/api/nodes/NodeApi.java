package thaumcraft.api.nodes;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.AuraNodeModifier;
import vellenix.content.AuraNodeType;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Operations on an aura node with permanent and temporary state.
 * <p>{@link AuraNodeBlockEntity#aspects()} is presented as the current charge.
 * Mutators require a live, non-removed server block entity whose level maps its position to it,
 * called on the server thread.</p>
 */
public class NodeApi {
    public record Influence(AuraNodeType type, boolean overrideModifier, AuraNodeModifier modifier, double capacityMultiplier, double regenerationMultiplier, int priority) {
        public Influence {
            // Multipliers must be finite and within 1/16 to 16 for capacity and 0.01 to 100 for
            // regeneration, so a bad influence fails at construction instead of inside the node.
            if (!Double.isFinite(capacityMultiplier) || capacityMultiplier < 0.0625 || capacityMultiplier > 16.0
                || !Double.isFinite(regenerationMultiplier) || regenerationMultiplier < 0.01 || regenerationMultiplier > 100.0)
                throw new IllegalArgumentException("Invalid node multiplier");
        }
    }

    public record Snapshot(String identity, AspectList capacity, AspectList charge, AuraNodeType type, AuraNodeModifier modifier) {}

    /** Verifies the node is live on the server thread, then drops expired influences. */
    public static void check(AuraNodeBlockEntity node) {
        // Rejects client levels, off-thread calls, removed entities and stale entities no longer
        // registered at their position, all before any state changes.
        if (node.m_58904_() == null || node.m_58904_().f_46443_ || !node.m_58904_().m_7654_().m_18695_() || node.m_58901_()
            || node.m_58904_().m_7702_(node.m_58899_()) != node)
            throw new IllegalStateException("Live server node required on server thread");
        // Expiry runs first so every mutator below sees only live influences.
        node.expireInfluences();
    }

    /** Returns the permanent base, without temporary influences. */
    public static AspectList getBase(AuraNodeBlockEntity node) { return AspectList.from(node.permanentBase()); }

    public static Snapshot snapshot(AuraNodeBlockEntity node) {
        // base() here may include influences, unlike getBase, which reads only the permanent base.
        return new Snapshot(node.nodeId(), AspectList.from(node.base()), AspectList.from(node.aspects()), node.nodeType(), node.nodeModifier());
    }

    /** Overwrites the permanent capacity, type and modifier. */
    public static void edit(AuraNodeBlockEntity node, AspectList capacity, AuraNodeType type, AuraNodeModifier modifier) {
        check(node); node.editPermanent(capacity.unwrap(), Objects.requireNonNull(type), modifier);
    }

    public static void configure(AuraNodeBlockEntity node, AspectList base, AuraNodeType type, AuraNodeModifier modifier, boolean empty) {
        // Syncs to clients because configure replaces the whole node state; the node keeps its
        // existing id.
        check(node); node.configure(base.unwrap(), type, modifier, node.nodeId(), empty); node.sync();
    }

    public static void influence(AuraNodeBlockEntity node, ResourceLocation device, Influence value, int ticks) {
        check(node); node.putInfluence(device, value, ticks);
    }

    public static void removeInfluence(AuraNodeBlockEntity node, ResourceLocation device) { check(node); node.removeInfluence(device); }

    public static int insert(AuraNodeBlockEntity node, Aspect aspect, int maxAmount, boolean simulate) {
        check(node);
        if (maxAmount < 0) throw new IllegalArgumentException("Negative charge");
        // Insert is capped by free room, base minus charge, floored at zero. With base 10 and
        // charge 7, asking 5 moves 3; when charge is above base nothing moves.
        int moved = Math.min(maxAmount, Math.max(0, node.base().amount(aspect.unwrap()) - node.aspects().amount(aspect.unwrap())));
        if (moved > 0 && !simulate) node.addCharge(aspect.unwrap(), moved);
        return moved;
    }

    public static int extract(AuraNodeBlockEntity node, Aspect aspect, int maxAmount, boolean simulate) {
        check(node);
        if (maxAmount < 0) throw new IllegalArgumentException("Negative charge");
        int moved = Math.min(maxAmount, node.aspects().amount(aspect.unwrap()));
        // Sync only happens on a real change; simulation leaves the node untouched.
        if (moved > 0 && !simulate) { node.take(aspect.unwrap(), moved); node.sync(); }
        return moved;
    }

    /** Takes the amount from the node's charge, syncing when it succeeds. */
    public static boolean take(AuraNodeBlockEntity node, Aspect aspect, int amount) {
        check(node); boolean taken = node.take(aspect.unwrap(), amount); if (taken) node.sync(); return taken;
    }

    private NodeApi() {}
}
