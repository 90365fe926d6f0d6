/*
 * Forwards each call unchanged to the given node, wrapping the node's aspect data with
 * AspectList.from on the way out and unwrapping AspectList arguments on the way in; each boolean
 * or count returned is the node's own result.
 */
package thaumcraft.api.nodes;

import java.util.UUID;

import vellenix.content.EnergizedNodeBlockEntity;

import thaumcraft.api.aspects.AspectList;

/** Facade for an energized node's aura and its temporary amplifiers. */
public class EnergizedNodeApi {
    public static AspectList permanentAura(EnergizedNodeBlockEntity node) { return AspectList.from(node.aura()); }
    public static AspectList effectiveAura(EnergizedNodeBlockEntity node) { return AspectList.from(node.effectiveAura()); }
    public static int activeAmplifiers(EnergizedNodeBlockEntity node) { return node.activeAmplifierCount(); }
    public static boolean amplify(EnergizedNodeBlockEntity node, UUID token, AspectList bonus, int lifetime) { return node.amplify(token, bonus.unwrap(), lifetime); }
    public static boolean remove(EnergizedNodeBlockEntity node, UUID token) { return node.removeAmplifier(token); }
    public static void clear(EnergizedNodeBlockEntity node) { node.clearAmplifiers(); }
}
