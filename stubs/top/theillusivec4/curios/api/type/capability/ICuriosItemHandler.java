// Stand-in for Curios's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.Tag;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
    void reset();
    Tag writeTag();
    void readTag(Tag tag);
}
