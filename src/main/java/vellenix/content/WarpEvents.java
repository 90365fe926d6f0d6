/*
 * Runs warp events for server players in response to Forge events. A periodic player tick calls
 * check, which rolls through WarpEventRules inside a saved-data update. It then applies the chosen
 * event's effects, mobs or messages, grants research at warp thresholds, and decrements temporary
 * warp. Changes to player knowledge go through KnowledgeSavedData.update, and packets and chat
 * messages go to the one affected player. A separate food listener weakens the unnatural hunger
 * effect when the player eats one of its cures.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.CluePacket;
import vellenix.network.FocusEffectPacket;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchProgression;
import vellenix.research.ScanRules;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class WarpEvents {
    private WarpEvents() { }

    /**
     * Acts only for server players who currently have unnatural hunger; for other players, or when
     * the effect is absent, it returns at once.
     */
    @SubscribeEvent
    public static void finishEating(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MobEffectInstance active = player.m_21124_(TCEffects.UNNATURAL_HUNGER.get());
        if (active == null) return;
        ItemStack item = event.getItem();
        // Eating one of the two cures weakens the effect by one level and 600 ticks: amplifier 2
        // for 5000 ticks becomes amplifier 1 for 4400 ticks. At amplifier 0, or with 600 ticks or
        // fewer left, the effect is simply removed.
        if (item.m_150930_(Items.f_42583_) || item.m_150930_(TCItems.ZOMBIE_BRAIN.get())) {
            int amplifier = active.m_19564_() - 1;
            int duration = active.m_19557_() - 600;
            player.m_21195_(TCEffects.UNNATURAL_HUNGER.get());
            if (amplifier >= 0 && duration > 0) {
                MobEffectInstance reduced = new MobEffectInstance(TCEffects.UNNATURAL_HUNGER.get(), duration, amplifier, true, true);
                // The rebuilt instance's curative list holds only the first cure item checked
                // above, not the zombie brain.
                reduced.setCurativeItems(new java.util.ArrayList<>(java.util.List.of(new ItemStack(Items.f_42583_))));
                player.m_7292_(reduced);
            }
            player.m_213846_(Component.m_237115_("warp.text.hunger.2").m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        } else if (item.getFoodProperties(player) != null) {
            player.m_213846_(Component.m_237115_("warp.text.hunger.1").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
    }

    /**
     * Acts only in the END phase, and only when the player's counter field is a positive multiple
     * of 2000, warp is enabled in the server config, and the warp ward effect is absent.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ > 0 && player.f_19797_ % 2_000 == 0
                && !TCConfig.SERVER.disableWarp.get()
                && !player.m_21023_(TCEffects.WARP_WARD.get())) check(player);
    }

    /**
     * Mask protection is read from the helmet before the roll. The roll runs inside an update so
     * that the lowered counter is stored. The visual, the event effects and the research unlocks
     * follow only if the roll fired, and each of them opens its own update. Temporary warp drops
     * by one on every check, whether or not an event fired.
     */
    public static void check(ServerPlayer player) {
        RandomSource random = player.m_284548_().m_213780_();
        KnowledgeSavedData savedData = KnowledgeSavedData.get(player.m_20194_());
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // Only helmets whose item implements MaskProtection and approves this particular stack
        // count as protection.
        boolean protectedByMask = helmet.m_41720_() instanceof MaskProtection protection && protection.protectsFromWarp(helmet);
        WarpEventRules.Roll roll = savedData.update(player.m_20148_(), random::m_188503_,
                knowledge -> WarpEventRules.roll(knowledge, WarpingGear.equipped(player),
                        protectedByMask, random::m_188503_));
        if (roll.triggered()) {
            visual(player, FocusEffectPacket.Kind.WARP_EVENT);
            apply(player, roll);
            unlock(player, roll.lastingWarp());
        }
        savedData.update(player.m_20148_(), random::m_188503_, knowledge -> {
            knowledge.changeWarp(PlayerKnowledge.WarpKind.TEMPORARY, -1);
            return null;
        });
    }

    /**
     * Applies an event directly, with strength clamped to 10..100: warp 5 gives 10 and warp 250
     * gives 100. No roll, counter change, visual or unlock takes place.
     */
    public static void force(ServerPlayer player, WarpEventRules.Event event, int warp) {
        apply(player, new WarpEventRules.Roll(true, Math.max(10, Math.min(100, warp)), 0, event));
    }

    private static void message(ServerPlayer player, int id) {
        player.m_213846_(Component.m_237115_("warp.text." + id).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }

    /**
     * Sent only to this player, with the player's position used as both endpoints.
     */
    private static void visual(ServerPlayer player, FocusEffectPacket.Kind kind) {
        TCNetwork.send(player, new FocusEffectPacket(player.m_9236_().m_46472_().m_135782_(), kind, player.m_20182_(), player.m_20182_(), 1F, 0L));
    }

    /**
     * Effects are always visible, and the ambient flag comes from the caller. With curativeMilk
     * false, the instance keeps its default curative list. With it true, the list is replaced by
     * the two foods when curativeFood is set, and otherwise emptied so that no item cures the
     * effect.
     */
    private static void potion(ServerPlayer player, MobEffect effect,
                               int duration, int amplifier, boolean ambient, boolean curativeMilk, boolean curativeFood) {
        MobEffectInstance instance = new MobEffectInstance(effect, duration, amplifier, ambient, true);
        if (curativeMilk) instance.setCurativeItems(curativeFood
                ? new java.util.ArrayList<>(java.util.List.of(new ItemStack(Items.f_42583_), new ItemStack(TCItems.ZOMBIE_BRAIN.get())))
                : new java.util.ArrayList<>());
        player.m_7292_(instance);
    }

    private static void apply(ServerPlayer player, WarpEventRules.Roll roll) {
        // The amplifier rises by one per 15 strength, up to a maximum of 3: strength 40 gives 2,
        // and strength 53 gives 3.
        int strength = roll.strength(), amplifier = Math.min(3, strength / 15);
        switch (roll.event()) {
            case INSIGHT -> { insight(player, 1); message(player, 3); }
            case GREAT_INSIGHT -> { insight(player, strength / 10); message(player, 3); }
            case PARANOIA -> message(player, 11);
            case WHISPERS -> message(player, 12);
            case DREAD -> message(player, 13);
            case EXHAUSTION -> { potion(player, TCEffects.VIS_EXHAUST.get(), 5_000, amplifier, true, true, false); message(player, 1); }
            case THAUMARHIA -> {
                // Lasts ten ticks per strength point, capped at 32000: strength 53 lasts 530
                // ticks. The empty curative list means no item removes the effect.
                MobEffectInstance hallucination = new MobEffectInstance(TCEffects.THAUMARHIA.get(),
                        Math.min(32_000, 10 * strength), 0, true, true);
                hallucination.setCurativeItems(new java.util.ArrayList<>());
                player.m_7292_(hallucination);
                message(player, 15);
            }
            case HUNGER, LONG_HUNGER -> { potion(player, TCEffects.UNNATURAL_HUNGER.get(), roll.event() == WarpEventRules.Event.HUNGER ? 5_000 : 6_000, amplifier, true, true, true); message(player, 2); }
            case MIST -> mist(player, 1);
            // Strength under 30 yields zero guardians, yet mist still plays its visual and sends
            // its message.
            case MANY_GUARDIANS -> mist(player, strength / 30);
            case MOST_GUARDIANS -> mist(player, strength / 15);
            case BLURRED -> potion(player, TCEffects.BLURRED_VISION.get(), Math.min(32_000, 10 * strength), 0, true, false, false);
            case SUN -> { potion(player, TCEffects.SUN_SCORNED.get(), 5_000, amplifier, true, true, false); message(player, 5); }
            case FATIGUE -> { potion(player, MobEffects.f_19599_, 1_200, amplifier, true, false, false); message(player, 9); }
            case INFECTIOUS -> { potion(player, TCEffects.INFECTIOUS_VIS_EXHAUST.get(), 6_000, amplifier, false, true, false); message(player, 1); }
            case NIGHT_VISION -> { potion(player, MobEffects.f_19611_, Math.min(40 * strength, 6_000), 0, true, false, false); message(player, 10); }
            case GAZE -> { potion(player, TCEffects.DEATH_GAZE.get(), 6_000, amplifier, true, true, false); message(player, 4); }
            case SPIDERS, REAL_SPIDERS -> spiders(player, strength, roll.event() == WarpEventRules.Event.REAL_SPIDERS);
            case BLINDNESS -> potion(player, MobEffects.f_19610_, Math.min(32_000, 5 * strength), 0, true, false, false);
            case RELIEF -> {
                // Sticky warp drops only when it is positive, and the relief visual is sent only
                // in that case; the message is sent either way.
                boolean reduced = KnowledgeSavedData.get(player.m_20194_()).update(player.m_20148_(), player.m_284548_().m_213780_()::m_188503_, knowledge -> {
                    if (knowledge.warp(PlayerKnowledge.WarpKind.STICKY) <= 0) return false;
                    knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, -1);
                    return true;
                });
                if (reduced) visual(player, FocusEffectPacket.Kind.WARP_RELIEF);
                message(player, 14);
            }
            case NONE -> { }
        }
    }

    /**
     * Grants a randomly drawn number of single primal points, based on dice plus one, each taken
     * from one of the first six primals, all within one update. It then reports all of them in one
     * success feedback packet.
     */
    private static void insight(ServerPlayer player, int dice) {
        RandomSource random = player.m_284548_().m_213780_();
        var rewards = KnowledgeSavedData.get(player.m_20194_()).update(player.m_20148_(), random::m_188503_, knowledge -> {
            var gained = new java.util.ArrayList<ScanFeedbackPacket.Reward>();
            List<Aspect> primals = TCAspects.catalog().primals();
            for (int count = 1 + random.m_188503_(dice); count > 0; count--) {
                Aspect aspect = primals.get(random.m_188503_(6));
                knowledge.changePool(aspect, (short) 1);
                gained.add(new ScanFeedbackPacket.Reward(aspect.tag(), (short) 1, false));
            }
            return gained;
        });
        TCNetwork.send(player, new ScanFeedbackPacket(ScanRules.Status.SUCCESS, "", rewards));
    }

    private static void unlock(ServerPlayer player, int permanentWarp) {
        // One snapshot serves all three tests, so completions made below do not change the later
        // checks within this call.
        PlayerKnowledge knowledge = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_()).orElseThrow();
        // The thresholds are strict: lasting warp of 60 with no markers passes all three tests.
        // BATHSALTS is skipped if either the plain or the @ marker is present; the @ form is the
        // one completed, and a clue packet is sent with it.
        if (permanentWarp > 10 && !knowledge.researchMarkers().contains("BATHSALTS") && !knowledge.researchMarkers().contains("@BATHSALTS")) {
            complete(player, "@BATHSALTS"); message(player, 8); TCNetwork.send(player, new CluePacket("BATHSALTS"));
        }
        // Each eldritch tier grants a large insight draw before marking the research as complete.
        if (permanentWarp > 25 && !knowledge.researchMarkers().contains("ELDRITCHMINOR")) { insight(player, 10); complete(player, "ELDRITCHMINOR"); }
        if (permanentWarp > 50 && !knowledge.researchMarkers().contains("ELDRITCHMAJOR")) { insight(player, 20); complete(player, "ELDRITCHMAJOR"); }
    }

    /**
     * Completion passes the warp-disabled setting to the progression. Keys starting with @ never
     * send a completion packet, even when a completion results.
     */
    private static void complete(ServerPlayer player, String key) {
        Optional<ResearchProgression.Completion> completion = KnowledgeSavedData.get(player.m_20194_()).update(
                player.m_20148_(), player.m_284548_().m_213780_()::m_188503_,
                knowledge -> ResearchCatalogs.progression().completeTrusted(
                        knowledge, key, TCConfig.SERVER.disableWarp.get()));
        if (!key.startsWith("@")) completion.ifPresent(value -> TCNetwork.send(player, ResearchCompletionPacket.from(value)));
    }

    /**
     * Tries up to 50 random spots around the player and leaves the mob at the first spot that
     * passes all three level checks. It returns false if no spot passes, and both callers then
     * skip that mob.
     */
    private static boolean position(ServerPlayer player, Mob mob) {
        ServerLevel level = player.m_284548_();
        RandomSource random = level.m_213780_();
        BlockPos origin = player.m_20183_();
        for (int attempt = 0; attempt < 50; attempt++) {
            // On each axis, the second draw minus one sets the direction or zeroes the axis;
            // otherwise the axis moves by 7 plus a random distance. All three axes may be zero,
            // which gives the player's own block.
            BlockPos candidate = origin.m_7918_((7 + random.m_188503_(18)) * (random.m_188503_(3) - 1),
                    (7 + random.m_188503_(18)) * (random.m_188503_(3) - 1),
                    (7 + random.m_188503_(18)) * (random.m_188503_(3) - 1));
            // The block under the candidate is tested against its upward face before the mob is
            // moved there.
            if (level.m_8055_(candidate.m_7495_()).m_60783_(level, candidate.m_7495_(), Direction.UP)) {
                mob.m_6034_(candidate.m_123341_(), candidate.m_123342_(), candidate.m_123343_());
                if (level.m_45784_(mob) && level.m_45786_(mob) && !level.m_46855_(mob.m_20191_())) return true;
            }
        }
        return false;
    }

    private static void mist(ServerPlayer player, int count) {
        visual(player, FocusEffectPacket.Kind.MIST_LONG);
        // At most eight guardians are tried, whatever the count. Failed placements are skipped, so
        // fewer guardians may appear.
        for (int index = 0; index < Math.min(8, count); index++) {
            EldritchGuardianEntity guardian = TCEntities.ELDRITCH_GUARDIAN.get().m_20615_(player.m_284548_());
            if (guardian != null && position(player, guardian)) { guardian.m_6710_(player); player.m_284548_().m_7967_(guardian); }
        }
        message(player, 6);
    }

    private static void spiders(ServerPlayer player, int strength, boolean real) {
        // Tries up to 50 spiders, one per strength point. Unless real is set, each spider is tied
        // to this player's name and made harmless.
        for (int index = 0; index < Math.min(50, strength); index++) {
            MindSpiderEntity spider = TCEntities.MIND_SPIDER.get().m_20615_(player.m_284548_());
            if (spider != null && position(player, spider)) {
                spider.m_6710_(player);
                if (!real) { spider.setViewer(player.m_36316_().getName()); spider.setHarmless(true); }
                player.m_284548_().m_7967_(spider);
            }
        }
        message(player, 7);
    }

    /**
     * Implemented by helmet items. The answer is given per stack, so the same item can protect in
     * one case and not in another.
     */
    public interface MaskProtection { boolean protectsFromWarp(ItemStack stack); }
}
