/*
 * Defines a parameterless loot condition whose result follows a server config flag, read each time
 * the condition is evaluated. Its type is registered through a deferred register, which must be
 * attached to the mod event bus via register before TYPE can resolve. The serializer writes and
 * reads no fields, so every JSON use yields a fresh, equivalent instance.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import vellenix.config.TCConfig;

/**
 * Loot condition {@code thaumcraft:warded_blocks_breakable}; it passes only while the
 * warded-stone server config is off.
 */
public class WardedBlocksBreakable implements LootItemCondition {
    private static final DeferredRegister<LootItemConditionType> TYPES =
            DeferredRegister.create(Registries.f_256976_, "thaumcraft");
    private static final RegistryObject<LootItemConditionType> TYPE = TYPES.register(
            "warded_blocks_breakable", () -> new LootItemConditionType(new Serializer()));

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    public static LootItemCondition.Builder condition() {
        return WardedBlocksBreakable::new;
    }

    @Override
    public LootItemConditionType m_7940_() {
        return TYPE.get();
    }

    @Override
    public boolean test(LootContext context) {
        // Read on every test, so a config change applies to the next loot roll without reloading
        // loot tables.
        return !TCConfig.SERVER.wardedStone.get();
    }

    public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<WardedBlocksBreakable> {
        /**
         * Nothing to write, because the condition is fully described by its type.
         */
        @Override
        public void m_6170_(JsonObject json, WardedBlocksBreakable value, JsonSerializationContext context) {
        }

        @Override
        public WardedBlocksBreakable m_7561_(JsonObject json, JsonDeserializationContext context) {
            return new WardedBlocksBreakable();
        }
    }
}
