// Stand-in for Curios's top.theillusivec4.curios.api.client.CuriosRendererRegistry: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();
    private CuriosRendererRegistry() {}
    public static void register(Item item, Supplier<ICurioRenderer> renderer) { RENDERERS.put(item, renderer); }
}
