/*
 * Defines a loot pool entry type, registered as "inventory" in the "thaumcraft" namespace, that
 * emits stacks drawn from the context's entity according to its source setting. With "pech_pack"
 * it copies the non-empty slots of a PechEntity's pack, each kept on its own chance roll. With
 * "entity_aspects" it makes one stack from the result JSON template per aspect the living entity
 * resolves to. The nested Serializer reads and writes the five settings alongside the base weight,
 * quality, conditions and functions. register must be given an event bus before TYPE.get() in
 * m_6751_ can return the type.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.entity.EntityAspects;

/// Loot-table singleton for inventory-bearing or aspect-bearing content.
public class InventoryLoot extends LootPoolSingletonContainer {
    private static final DeferredRegister<LootPoolEntryType> TYPES =
            DeferredRegister.create(Registries.f_257032_, "thaumcraft");
    private static final RegistryObject<LootPoolEntryType> TYPE = TYPES.register(
            "inventory", () -> new LootPoolEntryType(new Serializer())
    );

    private final String source;
    private final float chance;
    private final JsonObject result;
    private final int divisor;
    private final int minimum;

    private InventoryLoot(
            String source, float chance, JsonObject result, int divisor, int minimum,
            int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions
    ) {
        super(weight, quality, conditions, functions);
        this.source = source;
        this.chance = chance;
        this.result = result;
        // divisor and minimum are floored at 1. divisor is an integer divisor in m_6948_, where 0
        // would throw, and minimum keeps every aspect stack's count at 1 or more.
        this.divisor = Math.max(1, divisor);
        this.minimum = Math.max(1, minimum);
    }

    public static void register(IEventBus eventBus) {
        TYPES.register(eventBus);
    }

    @Override
    public LootPoolEntryType m_6751_() {
        return TYPE.get();
    }

    @Override
    protected void m_6948_(Consumer<ItemStack> output, LootContext context) {
        // The entity parameter may be absent; null fails both instanceof tests, so the entry then
        // outputs nothing.
        var entity = context.m_78953_(LootContextParams.f_81455_);
        // The two source checks are independent ifs, and any other source string produces nothing.
        if (source.equals("pech_pack") && entity instanceof PechEntity pech) {
            for (int slot = 0; slot < pech.pack.m_6643_(); slot++) {
                var stack = pech.pack.m_8020_(slot);
                // Each non-empty slot gets its own draw from m_188501_, and only a draw below
                // chance emits that slot.
                if (!stack.m_41619_() && context.m_230907_().m_188501_() < chance) {
                    output.accept(stack.m_41777_());
                }
            }
        }
        if (source.equals("entity_aspects")
                && entity instanceof LivingEntity living) {
            // An entity with no resolved aspects maps to an empty AspectAmounts, so the loop below
            // emits nothing.
            var aspects = EntityAspects.resolve(living)
                    .map(value -> value.aspects())
                    .orElseGet(AspectAmounts::new);
            for (var aspect : aspects.aspects()) {
                int amount = aspects.amount(aspect);
                // Aspects with amount 0 or less are skipped before any roll; each remaining aspect
                // rolls against chance on its own.
                if (amount <= 0 || context.m_230907_().m_188501_() >= chance) {
                    continue;
                }
                // The template is decoded again for every aspect, so each output is a separate
                // stack.
                var stack = LegacyLootTemplates.decode(result);
                // The count is (1 + m_188503_(amount)) / divisor in integer division, raised to
                // minimum. For example, with divisor 2 and minimum 1, a roll of 5 gives 3, and a
                // roll of 0 gives 0, which becomes 1.
                stack.m_41764_(Math.max(
                        minimum, (1 + context.m_230907_().m_188503_(amount)) / divisor
                ));
                // Stored-aspect items get exactly one unit of the current aspect, whatever count
                // was just set.
                if (stack.m_41720_() instanceof StoredAspectItem storedAspectItem) {
                    storedAspectItem.setStoredAspects(
                            stack, new AspectAmounts().add(aspect, 1)
                    );
                }
                output.accept(stack);
            }
        }
    }

    public static class Serializer
            extends LootPoolSingletonContainer.Serializer<InventoryLoot> {
        @Override
        public void m_7219_(
                JsonObject object, InventoryLoot value, JsonSerializationContext context
        ) {
            // Writes the stored, already clamped divisor and minimum, so a 0 read from JSON is
            // written back as 1.
            super.m_7219_(object, value, context);
            object.addProperty("source", value.source);
            object.addProperty("chance", value.chance);
            object.add("result", value.result);
            object.addProperty("divisor", value.divisor);
            object.addProperty("minimum", value.minimum);
        }

        @Override
        protected InventoryLoot m_7267_(
                JsonObject object, JsonDeserializationContext context, int weight, int quality,
                LootItemCondition[] conditions, LootItemFunction[] functions
        ) {
            // chance defaults to 1.0, result to an empty object, and divisor and minimum to 1;
            // source has no default.
            return new InventoryLoot(
                    GsonHelper.m_13906_(object, "source"),
                    GsonHelper.m_13820_(object, "chance", 1.0F),
                    GsonHelper.m_13841_(object, "result", new JsonObject()),
                    GsonHelper.m_13824_(object, "divisor", 1),
                    GsonHelper.m_13824_(object, "minimum", 1),
                    weight, quality, conditions, functions
            );
        }
    }
}
