package vellenix.content;

import vellenix.aspect.AspectAmounts;

/** Aura node whose aspects, type, modifier and id can be scanned. */
public interface ScannableNode {
    AspectAmounts aspects();
    AuraNodeType nodeType();
    /**
     * Defaults to null for nodes that carry no modifier.
     */
    default AuraNodeModifier nodeModifier() { return null; }
    String nodeId();
}
