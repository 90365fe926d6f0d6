/*
 * A loot number provider, registered as thaumcraft:mana_pod_count, that turns the broken pod's
 * block state into a bean count. It reads only the block state from the loot context and asks
 * ManaPodGrowth.harvestCount for the number. A random float is drawn from the level only for
 * mature pods. register must receive the mod event bus before TYPE can resolve.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ManaPodCount implements NumberProvider {
    private static final DeferredRegister<LootNumberProviderType> TYPES =
            DeferredRegister.create(Registries.f_256829_, "thaumcraft");
    private static final RegistryObject<LootNumberProviderType> TYPE =
            TYPES.register("mana_pod_count",
                    () -> new LootNumberProviderType(new Serializer()));

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    @Override
    public int m_142683_(LootContext context) {
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        // A context without a block state, or with a state lacking AGE, yields zero beans.
        if (state == null || !state.m_61138_(ManaPodBlock.AGE)) return 0;
        int age = state.m_61143_(ManaPodBlock.AGE);
        // Only age 7 consumes a float from the level's random source; younger ages pass 0.0 and
        // leave that sequence untouched, which lets the seeded test predict the age-7 draw.
        return ManaPodGrowth.harvestCount(age,
                age == 7 ? context.m_78952_().f_46441_.m_188501_() : 0.0F);
    }

    @Override
    public float m_142688_(LootContext context) {
        // The float form is just the integer count, so 2 becomes 2.0.
        return m_142683_(context);
    }

    @Override
    public LootNumberProviderType m_142587_() {
        return TYPE.get();
    }

    @Override
    public Set<LootContextParam<?>> m_6231_() {
        // Declaring the block state lets loot table validation flag contexts that cannot supply
        // it.
        return Set.of(LootContextParams.f_81461_);
    }

    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<ManaPodCount> {
        @Override
        public void m_6170_(JsonObject json, ManaPodCount value, JsonSerializationContext context) {
            // No JSON parameters; the provider reads the live block state directly.
        }

        @Override
        public ManaPodCount m_7561_(JsonObject json, JsonDeserializationContext context) {
            return new ManaPodCount();
        }
    }
}
