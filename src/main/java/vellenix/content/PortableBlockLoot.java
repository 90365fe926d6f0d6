package vellenix.content;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Replaces a dropped jar or mirror with its portable item: the jar keeps its contents and label,
 * the node jar its node, and a linked mirror its link. Nothing else of the block entity (mirror
 * queue, instability, link flag) reaches the item, and the block entity itself is never changed.
 */
public class PortableBlockLoot extends LootItemConditionalFunction {
    /**
     * Registered under the "thaumcraft" namespace, so loot tables name this function as
     * thaumcraft:portable_block.
     */
    private static final DeferredRegister<LootItemFunctionType> TYPES = DeferredRegister.create(
            Registries.f_257015_, "thaumcraft");
    private static final RegistryObject<LootItemFunctionType> TYPE = TYPES.register(
            "portable_block", () -> new LootItemFunctionType(new Serializer()));

    private PortableBlockLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * Must be called with the mod event bus; until registration runs, TYPE.get() has nothing to
     * return.
     */
    public static void register(IEventBus bus) { TYPES.register(bus); }
    public static LootItemFunction.Builder portable() { return m_80683_(PortableBlockLoot::new); }

    @Override public LootItemFunctionType m_7162_() { return TYPE.get(); }
    /**
     * Declaring the block entity as required lets loot table validation reject tables used where
     * no block entity is given.
     */
    @Override public Set<LootContextParam<?>> m_6231_() { return Set.of(LootContextParams.f_81462_); }

    @Override
    protected ItemStack m_7372_(ItemStack stack, LootContext context) {
        BlockEntity entity = context.m_78953_(LootContextParams.f_81462_);
        // Mirror items name the dimension the mirror is dropped in, as a freshly bound item would.
        String dimension = context.m_78952_().m_46472_().m_135782_().toString();
        // Jars replace the table's stack entirely; its count and tags are discarded.
        if (entity instanceof EssentiaJarBlockEntity jar) return jar.asItem();
        if (entity instanceof NodeJarBlockEntity jar) return jar.asItem();
        if (entity instanceof ItemMirrorBlockEntity mirror && mirror.linked())
            return ItemMirrorItem.linkedStack(mirror.destination(), dimension);
        if (entity instanceof EssentiaMirrorBlockEntity mirror && mirror.linked())
            return EssentiaMirrorItem.linkedStack(mirror.mirrorDestination(), dimension);
        // Unlinked mirrors and any other block entity keep the stack the table produced.
        return stack;
    }

    public static class Serializer extends LootItemConditionalFunction.Serializer<PortableBlockLoot> {
        @Override
        public PortableBlockLoot m_6821_(JsonObject json, JsonDeserializationContext context, LootItemCondition[] conditions) {
            // The function reads no JSON fields; only the shared conditions are kept.
            return new PortableBlockLoot(conditions);
        }
    }
}
