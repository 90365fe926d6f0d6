/*
 * Works out how much sticky warp a crafted item grants and awards it when a server player crafts
 * it. amount checks in a fixed order: an empty stack gives 0, a value from ThaumcraftApi wins when
 * present, a sinister stone gives 1 only when its legacy metadata is 0, and a fixed set of items
 * gives 1; anything else gives 0. crafted receives Forge's crafting event and skips non-server
 * players, the disable-warp config and zero gains. It then updates the player's saved knowledge
 * and sends a warp-gain packet.
 */
package vellenix.content;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

import thaumcraft.api.ThaumcraftApi;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class CraftingWarp {
    private CraftingWarp() {
    }

    public static int amount(ItemStack output) {
        if (output.m_41619_()) return 0;
        // An API value is returned as is, even 0, so an addon entry overrides every built-in rule
        // below.
        OptionalInt addon = ThaumcraftApi.craftingWarp(output);
        if (addon.isPresent()) return addon.getAsInt();
        // Checked before the item list so only a metadata-0 stone grants warp; any other metadata
        // gives 0 here rather than falling through.
        if (output.m_150930_(TCItems.SINISTER_STONE.get())) return SinisterStoneItem.legacyMetadata(output) == 0 ? 1 : 0;

        return output.m_150930_((Item) TCItems.HELLBAT_FOCUS.get())
                || output.m_150930_((Item) TCItems.BRAIN_JAR.get())
                || output.m_150930_((Item) TCItems.LIQUID_DEATH_BUCKET.get())
                || output.m_150930_((Item) TCItems.TAINT_BOTTLE.get())
                || output.m_150930_(TCItems.golem(GolemMaterial.FLESH))
                || output.m_150930_((Item) TCItems.PRIMAL_FOCUS.get())
                || output.m_150930_(TCItems.wandComponent("staff_rod_primal"))
                ? 1
                : 0;
    }

    @SubscribeEvent
    public static void crafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (TCConfig.SERVER.disableWarp.get()) return;
        int gain = amount(event.getCrafting());
        // Returning before the store is touched means non-warp outputs leave the saved knowledge,
        // and its revision in the tests, unchanged.
        if (gain == 0) return;
        var store = KnowledgeSavedData.get(player.f_8924_);
        store.update(player.m_20148_(), player.m_217043_()::m_188503_, knowledge -> {
            knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, gain);
            // The counter is reset to the new total: with 3 permanent, 2 temporary and 1 sticky
            // warp, the tests expect a counter of 6.
            knowledge.setWarpCounter(knowledge.totalWarp());
            return null;
        });
        // Sent only after the store update, with the same kind and amount that were just applied.
        TCNetwork.send(player, new WarpGainPacket(PlayerKnowledge.WarpKind.STICKY, gain));
    }
}
