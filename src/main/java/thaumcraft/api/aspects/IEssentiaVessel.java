package thaumcraft.api.aspects;

import vellenix.content.EssentiaVessel;

/** Compatibility single-aspect inventory contract. */
public interface IEssentiaVessel extends EssentiaVessel
{
}
