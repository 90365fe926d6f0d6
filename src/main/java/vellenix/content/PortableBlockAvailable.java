/*
 * Loot condition registered as "thaumcraft:portable_block_available" that passes when a broken
 * block may drop as its portable item. It needs the block state and block entity parameters listed
 * by m_6231_. The serializer writes nothing and reads back a new instance, since the condition has
 * no settings.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class PortableBlockAvailable implements LootItemCondition {
    /**
     * register(bus) must be called during setup so that TYPE resolves; m_7940_ reads it through
     * TYPE.get().
     */
    private static final DeferredRegister<LootItemConditionType> TYPES = DeferredRegister.create(
            Registries.f_256976_, "thaumcraft");
    private static final RegistryObject<LootItemConditionType> TYPE = TYPES.register(
            "portable_block_available", () -> new LootItemConditionType(new Serializer()));

    public static void register(IEventBus bus) { TYPES.register(bus); }
    public static LootItemCondition.Builder available() { return PortableBlockAvailable::new; }

    @Override public LootItemConditionType m_7940_() { return TYPE.get(); }
    @Override public Set<LootContextParam<?>> m_6231_() {
        return Set.of(LootContextParams.f_81461_, LootContextParams.f_81462_);
    }

    @Override
    public boolean test(LootContext context) {
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        BlockEntity entity = context.m_78953_(LootContextParams.f_81462_);
        // With no block state the condition fails; a missing block entity fails both jar branches
        // because instanceof is false for null.
        if (state == null) return false;
        if (state.m_60734_() instanceof EssentiaJarBlock) {
            return entity instanceof EssentiaJarBlockEntity;
        }
        if (state.m_60734_() instanceof NodeJarBlock) {
            // A node jar passes only when its block entity has drop set.
            return entity instanceof NodeJarBlockEntity jar && jar.drop;
        }
        // Mirrors pass whatever their block entity is, and every other block fails.
        return state.m_60734_() instanceof ItemMirrorBlock
                || state.m_60734_() instanceof EssentiaMirrorBlock;
    }

    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<PortableBlockAvailable> {
        @Override
        public void m_6170_(JsonObject json, PortableBlockAvailable value, JsonSerializationContext context) {}
        @Override
        public PortableBlockAvailable m_7561_(JsonObject json, JsonDeserializationContext context) {
            return new PortableBlockAvailable();
        }
    }
}
