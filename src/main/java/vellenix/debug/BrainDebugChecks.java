/*
 * Runs a one-shot self-check of the edible brain item. It builds a fake player and a private
 * knowledge store, then checks the registered stack's identity, aspects and food data. It then
 * eats the brain once in survival and once in creative through the item's finishing method,
 * passing a warp callback. That callback is the only path that writes warp into the private store,
 * so its call count and the store's revision are checked together. Any failed condition throws,
 * and run turns the exception into a failure message and a result of 0.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayer;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.MaterialType;
import vellenix.content.StoredAspectItem;
import vellenix.content.TCItems;
import vellenix.content.ZombieBrainItem;
import vellenix.research.BrainConsumption;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/// Validates the brain eating-to-warp path with Forge's [FakePlayer] and a
/// separate knowledge saved-data instance, so no real player is accessed or
/// modified.  Checks the item's identity, aspects and food properties, the meal
/// completion in survival and creative, and the warp after a save/load round trip.
class BrainDebugChecks {
    private BrainDebugChecks() {
    }

    /**
     * Returns 1 on success and 0 on any RuntimeException. The failure is logged with its stack
     * trace, and its message goes back to the command source prefixed with "brain FAILED".
     */
    static int run(CommandSourceStack source) {
        try {
            return verify(source);
        } catch (final RuntimeException failure) {
            VelleNix.LOGGER.error("Brain consumption validation failed", failure);
            source.m_81352_(Component.m_237113_("brain FAILED: " + failure.getMessage()));
            return 0;
        }
    }

    private static int verify(CommandSourceStack source) {
        final ServerLevel level = source.m_81377_().m_129783_();
        final FakePlayer player = new FakePlayer(
            level, new GameProfile(
            UUID.fromString("18d8a252-bdb2-4a48-a74e-93750ca6a728"), "TC4BrainProbe"));
        // A fresh saved-data instance built from the aspect catalogue. Nothing in this method
        // attaches it to the level, so every warp write in the check lands only here.
        final KnowledgeSavedData data = new KnowledgeSavedData(TCAspects.catalog());
        // Creates the probe's entry first so that the baseline revision read next already exists.
        // The update below passes the same bound -> 0 function.
        data.ensure(player.m_20148_(), bound -> 0);
        final long initialRevision = data.revision(player.m_20148_());
        // A single-element array lets the lambda below count its calls, because a captured local
        // int could not be incremented from inside it.
        final int[] callbacks = {0};

        final ZombieBrainItem eater = (ZombieBrainItem) TCItems.ZOMBIE_BRAIN.get();
        // Warp callback handed to finishUsingItem. It rejects any owner other than the probe,
        // counts the call, and applies the gain inside one update, which is what moves the
        // revision on by one per meal.
        final BiConsumer<ServerPlayer, BrainConsumption.Gain> warp = (owner, gain) -> {
            require(owner == player, "Wrong food owner");
            callbacks[0]++;
            data.update(
                owner.m_20148_(), bound -> 0, knowledge -> {
                    BrainConsumption.apply(knowledge, gain);
                    return null;
                });
        };
        // The finally block clears the probe's inventory and effects whether the checks pass or
        // throw.
        try {
            final ItemStack registered =
                new ItemStack((ItemLike) TCItems.ZOMBIE_BRAIN.get(), 2);
            // The stack must carry the legacy identity string with metadata 0. If there is no
            // identity at all, orElseThrow raises an exception that run reports.
            final RecipeAspectData.Key identity =
                ItemStackAspects.identity(registered).orElseThrow();
            require(
                identity.item().equals("Thaumcraft:ItemZombieBrain")
                    && identity.metadata() == 0, "Wrong edible brain identity");
            // The edible brain must be a different item from the defunct-brain material, and it
            // must not be a StoredAspectItem.
            require(
                registered.m_41720_()
                    != TCItems.material(MaterialType.DEFUNCT_BRAIN)
                    && !(registered.m_41720_() instanceof StoredAspectItem),
                "Edible and defunct brains conflated");
            final AspectAmounts aspects =
                ItemStackAspects.resolve(registered).orElseThrow();
            // Exactly three aspects, with amounts 4, 2 and 2 (8 in total). An extra aspect fails
            // the check through the size test.
            require(
                aspects.size() == 3
                    && aspects
                    .amount(TCAspects.catalog().require("cognitio")) == 4
                    && aspects
                    .amount(TCAspects.catalog().require("exanimis")) == 2
                    && aspects
                    .amount(TCAspects.catalog().require("corpus")) == 2,
                "Brain aspects");
            final FoodProperties food = registered.getFoodProperties(player);
            // Floats are compared with == against the literal 0.2f, so the stored value must be
            // exactly that float, not merely close to it.
            require(
                food.m_38744_() == 4 && food.m_38745_() == 0.2f
                    && food.m_38746_() && !food.m_38747_(),
                "Brain food properties");
            final Pair<MobEffectInstance, Float> effect =
                food.m_38749_().get(0);
            // The single effect pair's second value is its chance of being applied, and it must be
            // exactly 0.8f.
            require(
                food.m_38749_().size() == 1
                    && effect.getSecond() == 0.8f
                    && effect.getFirst().m_19544_()
                    == MobEffects.f_19612_
                    && effect.getFirst().m_19557_() == 600
                    && effect.getFirst().m_19564_() == 0,
                "Brain hunger probability/duration");
            require(
                registered.m_41779_() == 32
                    && registered.m_41741_() == 64,
                "Brain use time/stack size");

            // The full stack goes in the main hand and the food value is set to 20, so the use
            // attempt sees a full player. That attempt must not report consumption and must not
            // fire the warp callback.
            player.m_21008_(InteractionHand.MAIN_HAND, registered);
            player.m_36324_().m_38705_(20);
            require(
                !registered.m_41720_()
                    .m_7203_(
                        level, player, InteractionHand.MAIN_HAND)
                    .m_19089_().m_19077_(),
                "Full player allowed to eat brain");
            require(callbacks[0] == 0, "Attempted use granted warp");

            // Runs the same meal twice, first in survival and then in creative. Each pass resets
            // the food values to 10 and 0.0 and uses a new stack of 2, so both passes expect the
            // same results: one brain left, 10 + 4 = 14, and 1.6 = 4 × 0.2 × 2. The stack must
            // shrink to 1 even in creative.
            for (boolean creative : new boolean[]{false, true}) {
                player.m_150110_().f_35937_ = creative;
                player.m_36324_().m_38705_(10);
                player.m_36324_().m_38717_(0.0f);
                final ItemStack stack = new ItemStack(
                    (ItemLike) TCItems.ZOMBIE_BRAIN.get(), 2);
                final ItemStack result =
                    eater.finishUsingItem(stack, level, player, warp);
                require(
                    result.m_41613_() == 1
                        && player.m_36324_().m_38702_() == 14
                        && Math.abs(
                        player.m_36324_().m_38722_()
                            - 1.6f) < 1.0e-4f,
                    "Completed meal nutrition or debit");
                // The effect is random (chance 0.8), so its value is checked only on passes where
                // it was applied.
                if (player.m_21023_(MobEffects.f_19612_)) {
                    require(
                        player.m_21124_(MobEffects.f_19612_)
                            .m_19557_() == 600,
                        "Native hunger application");
                }
                // Clears effects so the creative pass does not inherit the survival pass's effect.
                player.m_21219_();
            }
            // Two meals must give two callback calls and exactly two revisions of the private
            // store. The blocked full-player attempt must add neither.
            require(
                callbacks[0] == 2
                    && data.revision(player.m_20148_())
                    == initialRevision + 2,
                "Warp callback transaction count");
            // Saves the store into a new tag and loads it into a separate instance, so the warp
            // values checked next come only from the serialized form.
            final PlayerKnowledge restored =
                KnowledgeSavedData
                    .load(
                        data.m_7176_(new CompoundTag()),
                        TCAspects.catalog())
                    .snapshot(player.m_20148_()).orElseThrow();
            // Each meal's gain is not checked on its own. Across both meals the restored total
            // must lie between 2 and 6, must equal the warp counter, and must include no permanent
            // warp.
            require(
                restored.totalWarp() >= 2
                    && restored.totalWarp() <= 6
                    && restored.warpCounter()
                    == restored.totalWarp()
                    && restored.warp(PlayerKnowledge.WarpKind.PERMANENT)
                    == 0,
                "Warp save/load or counter");
            source.m_288197_(
                () -> Component.m_237113_(
                    "brain PASS: real item properties/aspects, native meal completion and creative debit, isolated warp persistence; no live player data or client/network test"),
                false);
            return 1;
        } finally {
            player.m_150109_().m_6211_();
            player.m_21219_();
        }
    }

    /**
     * Shared assertion. It throws IllegalStateException carrying the message, which the caller's
     * catch block logs and reports.
     */
    private static void require(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }
}
