package thaumcraft.api.aspects;

import vellenix.content.EssentiaTransport;

/** Compatibility pipe contract; identical to EssentiaTransport. */
public interface IEssentiaTransport extends EssentiaTransport
{
}
