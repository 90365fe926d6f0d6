package thaumcraft.api.aspects;

import vellenix.content.EssentiaSource;

/** Compatibility source. New content can implement EssentiaSource directly. */
public interface IAspectSource extends EssentiaSource
{
}
