package thaumcraft.api.aspects;

import vellenix.content.StoredAspectItem;

/** Compatibility item-storage contract. */
public interface IEssentiaContainerItem extends StoredAspectItem
{
}
