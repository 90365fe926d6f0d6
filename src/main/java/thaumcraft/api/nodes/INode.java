package thaumcraft.api.nodes;

import vellenix.content.ScannableNode;

/** Marker for scannable aura nodes. */
public interface INode extends ScannableNode {}
