/*
 * Defines and registers custom loot-table pieces: a number provider scaled by looting, two
 * conditions on the killed entity, and an item function that runs one of three operations chosen
 * by a JSON setting. Each type has a nested Serializer that reads and writes its JSON form. Each
 * type reports its registered type through a static RegistryObject. The three deferred registers
 * are filled as the class initialises, and register must be called with the mod event bus so those
 * entries exist before any get call on them runs.
 */
package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.level.storage.loot.providers.number.LootNumberProviderType;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** Custom loot functions, conditions and number providers. */
public class ModernLoot {
    /**
     * All three registers share one namespace, so each entry resolves as that namespace plus a
     * name given below, such as item_state.
     */
    private static final DeferredRegister<LootItemFunctionType> FUNCTIONS =
            DeferredRegister.create(Registries.f_257015_, "thaumcraft");
    private static final DeferredRegister<LootItemConditionType> CONDITIONS =
            DeferredRegister.create(Registries.f_256976_, "thaumcraft");
    private static final DeferredRegister<LootNumberProviderType> NUMBERS =
            DeferredRegister.create(Registries.f_256829_, "thaumcraft");

    private ModernLoot() {
    }

    /**
     * Attaches all three deferred registers to the bus. The entries below are only created when
     * the bus fires the registry events, so the get calls in the loot types have nothing to return
     * if this is skipped or loot is built earlier.
     */
    public static void register(IEventBus bus) {
        FUNCTIONS.register(bus);
        CONDITIONS.register(bus);
        NUMBERS.register(bus);
    }

    /**
     * Each static field is initialised when the class loads, which queues its supplier on the
     * register. The supplier builds the type with its serializer only when the registry event
     * runs.
     */
    private static final RegistryObject<LootItemFunctionType> STATE =
            FUNCTIONS.register("item_state", () -> new LootItemFunctionType(new State.Serializer()));
    private static final RegistryObject<LootItemConditionType> NEIGHBORS =
            CONDITIONS.register("no_same_entity_nearby", () -> new LootItemConditionType(new Neighbors.Serializer()));
    private static final RegistryObject<LootNumberProviderType> LOOTING =
            NUMBERS.register("looting", () -> new LootNumberProviderType(new Looting.Serializer()));
    private static final RegistryObject<LootItemConditionType> ENTITY_STATE =
            CONDITIONS.register("entity_state", () -> new LootItemConditionType(new EntityState.Serializer()));

    // -- looting number provider: base + multiplier * looting level --------------------------------------------

    public record Looting(float base, float multiplier) implements NumberProvider {
        public float m_142688_(LootContext context) {
            // Negative looting modifiers clamp to zero, so with a non-negative multiplier the
            // result never falls below base; for base 1, multiplier 0.5 and looting 3 it returns
            // 2.5.
            return base + multiplier * Math.max(0, context.getLootingModifier());
        }

        public LootNumberProviderType m_142587_() {
            return LOOTING.get();
        }

        public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<Looting> {
            public void m_6170_(JsonObject json, Looting value, JsonSerializationContext context) {
                json.addProperty("base", value.base);
                json.addProperty("multiplier", value.multiplier);
            }

            public Looting m_7561_(JsonObject json, JsonDeserializationContext context) {
                // Both keys are optional: an empty object gives base 0 and multiplier 1, which
                // yields exactly the looting level.
                return new Looting(GsonHelper.m_13820_(json, "base", 0.0f), GsonHelper.m_13820_(json, "multiplier", 1.0f));
            }
        }
    }

    // -- condition: no entity of the same type within radius -----------------------------------------------------

    public record Neighbors(double radius) implements LootItemCondition {
        public boolean test(LootContext context) {
            // Without an entity the condition fails rather than passing.
            Entity entity = context.m_78953_(LootContextParams.f_81455_);
            // Searches the entity's bounding box grown by radius on each side for entities whose
            // type equals this entity's type, and passes only when that search finds nothing.
            return entity != null && context.m_78952_()
                    .m_6249_(entity, entity.m_20191_().m_82400_(radius), other -> other.m_6095_() == entity.m_6095_())
                    .isEmpty();
        }

        public Set<LootContextParam<?>> m_6231_() {
            return Set.of(LootContextParams.f_81455_);
        }

        public LootItemConditionType m_7940_() {
            return NEIGHBORS.get();
        }

        public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<Neighbors> {
            public void m_6170_(JsonObject json, Neighbors value, JsonSerializationContext context) {
                json.addProperty("radius", value.radius);
            }

            public Neighbors m_7561_(JsonObject json, JsonDeserializationContext context) {
                // radius is read without a default, unlike the looting keys.
                return new Neighbors(GsonHelper.m_144784_(json, "radius"));
            }
        }
    }

    // -- condition: named states of the killed entity -------------------------------------------------------------

    public record EntityState(String state) implements LootItemCondition {
        public boolean test(LootContext context) {
            Entity entity = context.m_78953_(LootContextParams.f_81455_);
            // Unknown state names never match, and an absent entity fails both instanceof checks,
            // so either case yields false.
            return switch (state) {
                case "not_summoned" -> entity instanceof FireBatEntity bat && !bat.summoned();
                // Sizes below 3 count as small: size 2 passes, size 3 does not.
                case "small_slime" -> entity instanceof ThaumicSlimeEntity slime && slime.slimeSize() < 3;
                default -> false;
            };
        }

        public Set<LootContextParam<?>> m_6231_() {
            return Set.of(LootContextParams.f_81455_);
        }

        public LootItemConditionType m_7940_() {
            return ENTITY_STATE.get();
        }

        public static class Serializer implements net.minecraft.world.level.storage.loot.Serializer<EntityState> {
            public void m_6170_(JsonObject json, EntityState value, JsonSerializationContext context) {
                json.addProperty("state", value.state);
            }

            public EntityState m_7561_(JsonObject json, JsonDeserializationContext context) {
                return new EntityState(GsonHelper.m_13906_(json, "state"));
            }
        }
    }

    // -- function: loot item operations (stored aspect, vis charge, legacy enchant) ------------------------------

    public static class State extends LootItemConditionalFunction {
        private final JsonObject settings;

        private State(LootItemCondition[] conditions, JsonObject settings) {
            super(conditions);
            // Copying the settings keeps the function's behaviour fixed even if the parsed JSON
            // tree is changed afterward. The same copy is written back when serialising.
            this.settings = settings.deepCopy();
        }

        public LootItemFunctionType m_7162_() {
            return STATE.get();
        }

        protected ItemStack m_7372_(ItemStack stack, LootContext context) {
            RandomSource random = context.m_230907_();
            // operation is read without a default. A value other than the three cases reaches the
            // default branch and throws while the loot is generated, not when the table is read.
            switch (GsonHelper.m_13906_(settings, "operation")) {
                case "aspect" -> {
                    String tag = GsonHelper.m_13851_(settings, "aspect", "");
                    // from_entity replaces any configured aspect with the wisp's tag, or with an
                    // empty tag when the killed entity is not a wisp.
                    if (GsonHelper.m_13855_(settings, "from_entity", false)) {
                        Entity entity = context.m_78953_(LootContextParams.f_81455_);
                        tag = entity instanceof WispEntity wisp ? wisp.aspectTag() : "";
                    }
                    // Items that do not store aspects pass through unchanged. For items that do, a
                    // tag not found in the catalog discards the drop by returning the empty stack.
                    if (stack.m_41720_() instanceof StoredAspectItem stored) {
                        Optional<Aspect> aspect = TCAspects.catalog().find(tag);
                        if (aspect.isEmpty()) {
                            return ItemStack.f_41583_;
                        }
                        // The stored aspects become a single entry of the given amount, default 1.
                        stored.setStoredAspects(stack, new AspectAmounts().add(aspect.get(), GsonHelper.m_13824_(settings, "amount", 1)));
                    }
                }
                case "charge" -> {
                    if (stack.m_41720_() instanceof VisAmuletItem amulet) {
                        for (Aspect aspect : TCAspects.catalog().primals()) {
                            // Each primal aspect gets its own draw of 0 to maximum inclusive, so
                            // the default maximum of 4 adds 0 to 4 vis of each.
                            amulet.addVis(stack, aspect, random.m_188503_(GsonHelper.m_13824_(settings, "maximum", 4) + 1), true, true);
                        }
                    }
                }
                case "enchant" -> {
                    int base = GsonHelper.m_13824_(settings, "base", 5);
                    int bound = GsonHelper.m_13824_(settings, "bound", 18);
                    float multiplier = GsonHelper.m_13820_(settings, "multiplier", 0.0f);
                    // The level is base plus multiplier times a draw of 0 to bound minus one,
                    // truncated to int. With the defaults the multiplier is 0, so every stack gets
                    // level 5, while multiplier 1 gives levels 5 to 22.
                    stack = LegacyRandomEnchantments.apply(stack, (int) (base + multiplier * random.m_188503_(bound)), random);
                }
                default -> throw new IllegalArgumentException("Unknown loot item operation " + settings);
            }
            // The enchant case may replace stack, so the possibly new reference is what gets
            // returned.
            return stack;
        }

        public static class Serializer extends LootItemConditionalFunction.Serializer<State> {
            public void m_6170_(JsonObject json, State value, JsonSerializationContext context) {
                // The superclass writes the conditions, and the settings object is stored whole so
                // every operation's keys round-trip.
                super.m_6170_(json, value, context);
                json.add("settings", value.settings);
            }

            public State m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) {
                // settings must be present as a JSON object, but its individual keys are only
                // checked when the function runs.
                return new State(conditions, GsonHelper.m_13930_(json, "settings"));
            }
        }
    }
}
