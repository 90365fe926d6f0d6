/*
 * Registers two villager professions, wizard and banker, and two points of interest, and maps
 * between those professions and LegacyVillagerTrades.Role. Each profession's job-site predicates
 * match an id under the same path as its own name. role() reads a villager's profession back into
 * a Role. create() and setRole() go the other way, assigning the matching profession.
 * register(bus) must run before any of the get() calls inside these methods can succeed.
 */
package vellenix.content;

import com.google.common.collect.ImmutableSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCVillagers
{
    private static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "thaumcraft");
    public static final RegistryObject<VillagerProfession> WIZARD_PROFESSION =
            PROFESSIONS.register("wizard", () -> profession("wizard"));
    public static final RegistryObject<VillagerProfession> BANKER_PROFESSION =
            PROFESSIONS.register("banker", () -> profession("banker"));
    private static final DeferredRegister<PoiType> POIS =
            DeferredRegister.create(ForgeRegistries.POI_TYPES, "thaumcraft");
    /**
     * The supplier calls TCArcane.BLOCK.get(), so that block must already be registered when this
     * POI type is built. The set is copied from that block's m_49965_().m_61056_(), and the two 1
     * arguments are passed unchanged.
     */
    public static final RegistryObject<PoiType> WIZARD_POI = POIS.register("wizard",
            () -> new PoiType(ImmutableSet.copyOf(TCArcane.BLOCK.get().m_49965_().m_61056_()), 1, 1));
    public static final RegistryObject<PoiType> BANKER_POI = POIS.register("banker",
            () -> new PoiType(ImmutableSet.copyOf(TCArcane.WAND_PEDESTAL.get().m_49965_().m_61056_()), 1, 1));

    private static VillagerProfession profession(String path)
    {
        var id = ResourceLocation.parse("thaumcraft:" + path);
        // Both predicates test a holder against the same id, and the two item sets are empty.
        return new VillagerProfession(path, holder -> holder.m_203373_(id), holder -> holder.m_203373_(id),
                ImmutableSet.of(), ImmutableSet.of(), SoundEvents.f_12571_);
    }

    public static void register(IEventBus bus)
    {
        POIS.register(bus);
        PROFESSIONS.register(bus);
    }

    public static LegacyVillagerTrades.Role role(Villager villager)
    {
        var profession = villager.m_7141_().m_35571_();
        // Checks isPresent() before get() so this does not fail before registration. Any other
        // profession yields null; for example, a villager with the banker profession maps to
        // BANKER.
        return WIZARD_PROFESSION.isPresent() && profession == WIZARD_PROFESSION.get() ? LegacyVillagerTrades.Role.WIZARD
                : BANKER_PROFESSION.isPresent() && profession == BANKER_PROFESSION.get() ? LegacyVillagerTrades.Role.BANKER : null;
    }

    public static Villager create(LegacyVillagerTrades.Role role, Level level)
    {
        var villager = EntityType.f_20492_.m_20615_(level);
        setRole(villager, role);
        return villager;
    }

    public static void setRole(Villager villager, LegacyVillagerTrades.Role role)
    {
        // Any role other than WIZARD, null included, selects the banker profession. The new
        // profession and the value 1 are applied to a copy built from the villager's current data.
        villager.m_34375_(villager.m_7141_()
                .m_35565_(role == LegacyVillagerTrades.Role.WIZARD ? WIZARD_PROFESSION.get() : BANKER_PROFESSION.get())
                .m_35561_(1));
    }
}
