// Stand-in for Curios's top.theillusivec4.curios.api.type.ISlotType: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
}
