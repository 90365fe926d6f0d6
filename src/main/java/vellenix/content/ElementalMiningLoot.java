/*
 * A global loot modifier for blocks broken by a player holding an elemental pickaxe or a primal
 * crusher. It runs each drop through SpecialMining.apply with the tool's fortune level and the
 * loot random, and replaces the drops in place. Its codec is entered in a deferred register as
 * elemental_mining, and register attaches that register to the given event bus.
 */
package vellenix.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ElementalMiningLoot extends LootModifier {
    /**
     * The codec carries only the standard loot conditions, so the modifier has no settings of its
     * own.
     */
    public static final Codec<ElementalMiningLoot> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, ElementalMiningLoot::new));
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "thaumcraft");

    static {
        // The entry is added in the static block, so it exists as soon as the class loads, before
        // register(bus) is called.
        SERIALIZERS.register("elemental_mining", () -> CODEC);
    }

    private ElementalMiningLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }

    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        // A missing state or tool, any other tool, or a breaker that is not a Player leaves the
        // loot unchanged.
        if (state == null || tool == null || !(tool.m_41720_() instanceof ElementalPickaxeItem) && !(tool.m_41720_() instanceof PrimalCrusherItem)
                || !(context.m_78953_(LootContextParams.f_81455_) instanceof Player)) {
            return loot;
        }

        // A tool with any level of enchantment f_44985_ also leaves the loot unchanged.
        if (EnchantmentHelper.m_44843_(Enchantments.f_44985_, tool) > 0) {
            return loot;
        }
        int fortune = EnchantmentHelper.m_44843_(Enchantments.f_44987_, tool);
        // Stacks are replaced by index, so the list keeps its order and size.
        for (int i = 0; i < loot.size(); i++) {
            ItemStack before = loot.get(i);
            ItemStack after = SpecialMining.apply(before, fortune, context.m_230907_());
            loot.set(i, after);

            // A sound plays at the origin only when the item type changed, once per changed stack,
            // at a pitch of 0.7 to 0.9. If the origin is missing, the sound is skipped.
            if (!before.m_150930_(after.m_41720_())) {
                Vec3 pos = context.m_78953_(LootContextParams.f_81460_);
                if (pos != null) {
                    context.m_78952_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            SoundEvents.f_11871_, SoundSource.BLOCKS, 0.2F, 0.7F + context.m_230907_().m_188501_() * 0.2F);
                }
            }
        }
        return loot;
    }

    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
