// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

public class LootItemBlockStatePropertyCondition implements LootItemCondition {
    private static final LootItemConditionType TYPE = LootItemConditionType.register("block_state_property", new Serializer<LootItemBlockStatePropertyCondition>() {
        public void m_6170_(JsonObject json, LootItemBlockStatePropertyCondition value, JsonSerializationContext context) {
            json.addProperty("block", ForgeRegistries.BLOCKS.getKey(value.block).toString());
            if (value.properties != null) json.add("properties", value.properties.m_67666_());
        }
        // Reading gives null in this stub, unlike Minecraft, which reads "block" and "properties".
        public LootItemBlockStatePropertyCondition m_7561_(JsonObject json, JsonDeserializationContext context) { return null; }
    });
    private final Block block;
    private final StatePropertiesPredicate properties;

    LootItemBlockStatePropertyCondition(Block block, StatePropertiesPredicate properties) { this.block = block; this.properties = properties; }

    public LootItemConditionType m_7940_() { return TYPE; }
    /**
     * Only the block is checked in this stub; the properties predicate is ignored, unlike
     * Minecraft, which also requires the state to match it.
     */
    public boolean test(LootContext context) { BlockState state = context.m_78953_(LootContextParams.f_81461_); return state != null && state.m_60713_(block); }
    public static Builder m_81769_(Block block) { return new Builder(block); }

    public static class Builder implements LootItemCondition.Builder {
        private final Block block;
        private StatePropertiesPredicate.Builder properties;

        public Builder(Block block) { this.block = block; }
        public Builder m_81784_(StatePropertiesPredicate.Builder properties) { this.properties = properties; return this; }
        public LootItemCondition m_6409_() { return new LootItemBlockStatePropertyCondition(block, properties == null ? null : properties.m_67706_()); }
    }
}
