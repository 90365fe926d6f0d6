/*
 * Per-tick villager handler, run only on server levels, with two jobs. It moves a villager onto a
 * workstation recorded under TC4VillageWorkstation, and it rebuilds leftover trades for villagers
 * with a TC role. The recorded position is checked on the first ticks and then every 20 ticks. The
 * key is dropped once the claim succeeds or the block or villager stops qualifying. The trade
 * rebuild runs at most once per villager, guarded by TC4ModernTrades.
 */
package vellenix.content;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;

public class VillageWorkstations {
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager) || !(villager.m_9236_() instanceof ServerLevel level))
            return;
        var data = villager.getPersistentData();
        // Checks run while f_19797_ is at most 1 and then at multiples of 20 (20, 40 and so on).
        if (data.m_128441_("TC4VillageWorkstation") && (villager.f_19797_ <= 1 || villager.f_19797_ % 20 == 0)) {
            var pos = NbtUtils.m_129239_(data.m_128469_("TC4VillageWorkstation"));
            // While this check on pos fails, the key stays and is retried later.
            if (level.m_46805_(pos)) {
                var state = level.m_8055_(pos);
                var profession = state.m_60713_(TCArcane.BLOCK.get()) ? TCVillagers.WIZARD_PROFESSION.get()
                        : state.m_60713_(TCArcane.WAND_PEDESTAL.get()) ? TCVillagers.BANKER_PROFESSION.get() : null;
                if (profession != null && !villager.m_6162_() && villager.m_7809_() <= 0
                        && !villager.m_6274_().m_21874_(MemoryModuleType.f_26360_)) {
                    level.m_8904_().m_27056_(level, pos, 1);
                    // The predicate accepts only pos itself, so no other matching workstation
                    // nearby can be claimed.
                    var claimed = level.m_8904_()
                            .m_217946_(profession.f_219628_(), (type, candidate) -> candidate.equals(pos), pos, 1);
                    if (claimed.isPresent()) {
                        villager.m_34375_(villager.m_7141_().m_35565_(profession));
                        villager.m_6274_().m_21936_(MemoryModuleType.f_26361_);
                        villager.m_6274_().m_21879_(MemoryModuleType.f_26360_, GlobalPos.m_122643_(level.m_46472_(), pos));
                        villager.m_35483_(level);
                        data.m_128473_("TC4VillageWorkstation");
                    }
                } else data.m_128473_("TC4VillageWorkstation");
            }
        }
        // The flag is set even when the offers are left alone, so the rebuild is tried only once.
        if (TCVillagers.role(villager) != null && !data.m_128471_("TC4ModernTrades")) {
            var offers = villager.m_6616_();
            if (!offers.isEmpty() && offers.stream()
                    .allMatch(offer -> offer.m_45379_() == 0 && offer.m_45378_() == 0F)) {
                villager.m_35476_(null);
                villager.m_6621_(0);
                villager.m_34375_(villager.m_7141_().m_35561_(1));
                villager.m_6616_();
            }
            data.m_128379_("TC4ModernTrades", true);
        }
    }
}
