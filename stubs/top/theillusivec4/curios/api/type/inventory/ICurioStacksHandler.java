// Stand-in for Curios's top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
    IDynamicStackHandler getCosmeticStacks();
    int getSlots();
}
