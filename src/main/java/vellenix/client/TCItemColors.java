/*
 * Registers an item colour handler for every shard type on the mod event bus.
 */
package vellenix.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.ShardType;
import vellenix.content.TCItems;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class TCItemColors {
	private TCItemColors() {
	}

	@SubscribeEvent
	public static void register(RegisterColorHandlersEvent.Item event) {
		for (ShardType type : ShardType.values()) {
			// Only tint layer 0 takes the shard type's tint, and -1 leaves other layers
			// uncoloured; each lambda captures its own type.
			event.register((stack, layer) -> layer == 0 ? type.tint() : -1, TCItems.shard(type));
		}
	}
}
