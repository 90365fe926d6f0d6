/*
 * Loot number provider for legacy ore drops, registered as thaumcraft:legacy_ore_count and stored
 * in JSON as a single base field. Each evaluation reads the fortune level of the loot tool and
 * makes one draw from the level's random.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Loot count of 1 + nextInt(base + fortune), drawn from the world random. */
public record LegacyOreCount(int base) implements NumberProvider {
    /**
     * register(bus) must be called during mod setup so that TYPE resolves when the provider's type
     * is requested.
     */
    private static final DeferredRegister<LootNumberProviderType> TYPES = DeferredRegister.create(Registries.f_256829_, "thaumcraft");
    private static final RegistryObject<LootNumberProviderType> TYPE = TYPES.register("legacy_ore_count", () -> new LootNumberProviderType(new Serializer()));

    /**
     * Both direct construction and JSON loading go through this check, so any base other than 1 or
     * 2 is rejected.
     */
    public LegacyOreCount { if (base < 1 || base > 2) throw new IllegalArgumentException("Legacy ore base must be 1 or 2"); }
    public static void register(IEventBus bus) { TYPES.register(bus); }

    @Override public int m_142683_(LootContext context) {
        ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
        // A missing tool counts as fortune 0, and a negative level is clamped to 0.
        int fortune = tool == null ? 0 : Math.max(0, EnchantmentHelper.m_44843_(Enchantments.f_44987_, tool));
        // The result runs from 1 to base + fortune; for example, base 2 with fortune 3 draws
        // nextInt(5) and yields 1 to 5.
        return 1 + context.m_78952_().f_46441_.m_188503_(base + fortune);
    }
    /**
     * The float form reuses the integer draw, so it is always a whole number.
     */
    @Override public float m_142688_(LootContext context) { return m_142683_(context); }
    @Override public LootNumberProviderType m_142587_() { return TYPE.get(); }
    /**
     * Declares the tool as the only context parameter the provider reads.
     */
    @Override public Set<LootContextParam<?>> m_6231_() { return Set.of(LootContextParams.f_81463_); }

    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<LegacyOreCount> {
        @Override public void m_6170_(JsonObject json, LegacyOreCount value, JsonSerializationContext context) { json.addProperty("base", value.base()); }
        @Override public LegacyOreCount m_7561_(JsonObject json, JsonDeserializationContext context) { return new LegacyOreCount(GsonHelper.m_13927_(json, "base")); }
    }
}
