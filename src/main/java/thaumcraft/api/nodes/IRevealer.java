package thaumcraft.api.nodes;

import vellenix.content.RevealedAspectContainer;

/** Marker for things that reveal aspect containers. */
public interface IRevealer extends RevealedAspectContainer {}
