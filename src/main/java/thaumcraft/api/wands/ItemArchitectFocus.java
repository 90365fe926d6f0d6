/*
 * Abstract base for addon architect foci, extending the architect focus item.
 */
package thaumcraft.api.wands;

import vellenix.content.ArchitectFocusItem;

public abstract class ItemArchitectFocus extends ArchitectFocusItem {}
