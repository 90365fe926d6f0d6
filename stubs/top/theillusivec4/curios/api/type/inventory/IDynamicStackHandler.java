// Stand-in for Curios's top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraftforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
}
