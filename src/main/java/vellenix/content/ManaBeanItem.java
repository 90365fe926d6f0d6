/*
 * A food item that carries one aspect in its stored aspect data. A stack with no tag gets a random
 * aspect when it first runs the server-side m_6883_ or m_7836_ hook. Eating the bean rolls an
 * effect from ManaBeanEffects, and sometimes adds one point of the bean's aspect to the player's
 * knowledge pool and sends scan feedback. Using it on the underside of a block in a magical biome
 * places a mana pod and seeds the pod with the bean's first aspect.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ScanRules;

public class ManaBeanItem extends Item implements StoredAspectItem {
    /**
     * This is separate from the level's random and is used only to pick the aspect for a stack
     * that has no tag.
     */
    private final Random initializationRandom = new Random();

    public ManaBeanItem() {
        super(new Properties().m_41489_(new FoodProperties.Builder()
                .m_38760_(1)
                .m_38758_(0.5F)
                .m_38757_()
                .m_38765_()
                .m_38767_()));
    }

    public static ItemStack of(Aspect aspect) {
        ItemStack stack = new ItemStack(TCItems.MANA_BEAN.get());
        TCItems.MANA_BEAN.get().setStoredAspects(stack, new AspectAmounts().add(aspect, 1));
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 10;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The aspects are read before the parent call, because that call may consume the stack.
        AspectAmounts aspects = storedAspects(stack);
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            // The roll falls in 0..SLOTS-1, and any slot that maps to null applies nothing.
            MobEffect effect = ManaBeanEffects.at(level.f_46441_.m_188503_(ManaBeanEffects.SLOTS));
            if (effect != null) {
                // Effects for which m_8093_ is true are applied once through m_19461_ with
                // arguments 2 and 3.0. Other effects get an instance at amplifier 0 that lasts 160
                // to 239 ticks, since the roll of 0..79 is added to 160.
                if (effect.m_8093_()) effect.m_19461_(player, player, player, 2, 3D);
                else player.m_7292_(new MobEffectInstance(effect, 160 + level.f_46441_.m_188503_(80), 0));
            }
            // The 25% chance is checked first, and the reward is skipped for a bean with no
            // aspects. Only the first stored aspect counts.
            if (level.f_46441_.m_188501_() < 0.25F && !aspects.isEmpty()) {
                Aspect aspect = aspects.aspects().get(0);
                // The update callback adds 1 to that aspect's pool and builds a Reward that
                // carries the pool's new total, so the feedback shows the value after the change.
                ScanRules.Reward reward = KnowledgeSavedData.get(player.m_20194_()).update(
                        player.m_20148_(), level.f_46441_::m_188503_, knowledge -> {
                            knowledge.changePool(aspect, (short) 1);
                            return new ScanRules.Reward(aspect, 1, knowledge.pool(aspect), false);
                        });
                TCNetwork.send(player, ScanFeedbackPacket.from(new ScanRules.Result(ScanRules.Status.SUCCESS,
                        Optional.empty(), List.of(reward))));
            }
        }
        return result;
    }

    private void initialize(ItemStack stack) {
        // Any existing tag skips initialization, even a tag with no aspect data. So a bean keeps
        // its aspect once assigned, and initialization never re-rolls it.
        if (stack.m_41783_() != null) return;
        List<Aspect> aspects = TCAspects.catalog().all();
        setStoredAspects(stack, new AspectAmounts().add(aspects.get(initializationRandom.nextInt(aspects.size())), 1));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_) initialize(stack);
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        if (!level.f_46443_) initialize(stack);
    }

    /**
     * A bean with aspects shows its first aspect's color. A bean without them cycles through the
     * catalog, one aspect every 500 ms; for example, at 1250 ms since the epoch the index is 2
     * when the catalog has more than two aspects.
     */
    public int tint(ItemStack stack) {
        AspectAmounts aspects = storedAspects(stack);
        if (!aspects.isEmpty()) return aspects.aspects().get(0).color();
        List<Aspect> all = TCAspects.catalog().all();
        return all.get((int) ((System.currentTimeMillis() / 500L) % all.size())).color();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        ItemStack stack = context.m_43722_();
        // This requires a player and a click on the DOWN face, and both permission checks must
        // pass. Otherwise it returns PASS so that other handlers can act.
        if (player == null || context.m_43719_() != Direction.DOWN || !level.m_7966_(player, clicked)
                || !player.m_36204_(clicked, Direction.DOWN, stack)) {
            return InteractionResult.PASS;
        }

        // The pod goes one block below the clicked block, hanging under it.
        BlockPos pos = clicked.m_7495_();
        BlockState pod = TCArcane.MANA_POD.get().m_49966_();
        // The biome at the clicked block must be magical, and the pod state must be able to
        // survive at the target position.
        if (!LegacyBiomeProfiles.get(level.m_204166_(clicked)).magical() || !pod.m_60710_(level, pos)) {
            return InteractionResult.PASS;
        }
        if (!level.m_46859_(pos)) return InteractionResult.m_19078_(level.f_46443_);
        // The client never places the pod. The server also stops when m_151570_ is true for the
        // position, and both paths return the same side-dependent result as a successful
        // placement.
        if (level.f_46443_ || level.m_151570_(pos)) return InteractionResult.m_19078_(level.f_46443_);
        if (level.m_7731_(pos, pod, 2)) {
            AspectAmounts aspects = storedAspects(stack);
            // The aspect is copied only when the placed block actually has a ManaPodBlockEntity.
            if (!aspects.isEmpty() && level.m_7702_(pos) instanceof ManaPodBlockEntity manaPod) {
                manaPod.setAspect(aspects.aspects().get(0));
            }
            // The bean is consumed only when the player's f_35937_ ability flag is off.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
