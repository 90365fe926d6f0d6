/*
 * Adds bonus loot to living-entity drop events on the server, subscribed on the event bus under
 * the thaumcraft mod id. The handler first passes the event to ChampionMobs. It then picks at most
 * one bonus table by entity kind and rolls it through addTable. Last, it passes the event to
 * LiquidDeathDrops, so the three contributions reach the drop list in that order. addTable is
 * public and builds its own loot context from the event, so it works for any table name under the
 * thaumcraft namespace.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class LegacyEntityDrops {

    private LegacyEntityDrops() {
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {

        // Only a server level produces drops; on any other level the whole handler is skipped,
        // including both delegated handlers.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel))
            return;

        ChampionMobs.drops(event);

        LivingEntity entity = event.getEntity();

        EntityType<?> type = entity.m_6095_();

        String table = null;

        // Three fixed entity types, plus any InhabitedZombieEntity, count as zombies.
        boolean zombie = type == EntityType.f_20501_
                || type == EntityType.f_20530_
                || type == EntityType.f_20531_
                || entity instanceof InhabitedZombieEntity;

        if (zombie)
            table = "zombie_brain";

        // Runs after the zombie test, so an entity matching both tests gets gold_coin; only one
        // table is ever rolled per death.
        if (entity instanceof Villager)
            table = "gold_coin";

        // For example, zombie_brain becomes legacy_mob_bonus/zombie_brain, which addTable resolves
        // as thaumcraft:legacy_mob_bonus/zombie_brain.
        if (table != null)
            addTable(event, "legacy_mob_bonus/" + table);

        LiquidDeathDrops.drops(event);
    }

    public static void addTable(LivingDropsEvent event, String table) {

        LivingEntity entity = event.getEntity();

        // The check repeats here because addTable can be called from outside drops, and the
        // ServerLevel is needed both for the loot parameters and to reach the server's loot
        // tables.
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // The context carries the dead entity, its position and the damage source, plus two
        // entities read from that source.
        LootParams.Builder context = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, entity)
                .m_287286_(LootContextParams.f_81460_, entity.m_20182_())
                .m_287286_(LootContextParams.f_81457_, event.getSource())
                .m_287289_(LootContextParams.f_81458_, event.getSource().m_7639_())
                .m_287289_(LootContextParams.f_81459_, event.getSource().m_7640_());

        // A player is added only when the event reports a recent hit, so loot conditions that
        // depend on a player see none otherwise.
        if (event.isRecentlyHit() && entity.m_21232_() instanceof Player player) {

            context.m_287286_(LootContextParams.f_81456_, player)
                   .m_287239_(player.m_36336_());
        }

        LootTable loot = level.m_7654_().m_278653_().m_278676_(
                ResourceLocation.parse("thaumcraft:" + table)
        );

        // Each rolled stack becomes an ItemEntity at the entity's coordinates and is appended to
        // the event's drop list instead of being spawned, so later handlers and the event's own
        // processing still see it.
        for (ItemStack stack : loot.m_287195_(context.m_287235_(LootContextParamSets.f_81415_)))
            event.getDrops().add(new ItemEntity(level, entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), stack));
    }
}
