/*
 * Turns some hostile mobs into champions of one of thirteen kinds and applies each kind's effects.
 * A champion attribute, added to every entity type that has attack damage, holds each mob's state:
 * base -2 means not yet rolled, -1 means rolled as a normal mob, and 0 to 12 is the kind's
 * ordinal. When a monster joins a server level, joined rolls once and either calls make or marks
 * the mob normal. tick, hurt and drops later read the kind back through kind. register must be
 * given the mod bus so the attribute and its hookup exist before any spawn.
 */
package vellenix.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.config.TCConfig;
import vellenix.network.RunicHitPacket;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ChampionMobs {
   /**
    * The ordinal is what the champion attribute stores, and NAMES and IDS are indexed by it, so
    * all three must keep the same order and length.
    */
   public enum Kind { BOLD, SPINED, ARMORED, MIGHTY, GRIM, WARDED, WARP, UNDYING, FIERY, SICKLY, VENOMOUS, VAMPIRIC, INFESTED }

   private static final String[] NAMES = { "bold", "spine", "armor", "mighty", "grim", "warded", "warp", "undying", "fiery", "sickly", "venomous", "vampiric", "infested" };
   private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "thaumcraft");
   /**
    * Base -2 with a floor of -2 lets id tell an unrolled mob (-2) from one marked normal (-1) and
    * from a champion (0 and up).
    */
   public static final RegistryObject<Attribute> CHAMPION = ATTRIBUTES.register("champion", () -> new RangedAttribute("attribute.name.thaumcraft.champion", -2, -2, 100).m_22084_(true));
   private static final AttributeModifier HEALTH = modifier("a62bef38-48cc-42a6-ac5e-ef913841c4fd", "Champion health", 30, AttributeModifier.Operation.ADDITION);
   /**
    * MULTIPLY_TOTAL with 2 scales the final damage by 1 + 2, so 4 damage becomes 12.
    */
   private static final AttributeModifier DAMAGE = modifier("a340d2db-d881-4c25-ac62-f0ad14cd63b0", "Champion damage", 2, AttributeModifier.Operation.MULTIPLY_TOTAL);
   /**
    * MULTIPLY_BASE adds 30% of the base speed, so a base of 0.25 ends at 0.325.
    */
   private static final AttributeModifier BOLD = modifier("4b1edd33-caa9-47ae-a702-d86c05701037", "Bold", 0.3, AttributeModifier.Operation.MULTIPLY_BASE);
   /**
    * Stacks on DAMAGE for a factor of 3 × 4 = 12 on MIGHTY champions.
    */
   private static final AttributeModifier MIGHTY = modifier("7163897f-07f5-49b3-9ce4-b74beb83d2d3", "Mighty", 3, AttributeModifier.Operation.MULTIPLY_TOTAL);
   /**
    * One fixed UUID per kind, by ordinal, so make can re-apply a kind's modifier without stacking
    * a second copy.
    */
   private static final String[] IDS = {
      "40289aa1-907f-4ac6-ad79-e6681efe2cbc", "365eead5-3f15-42a8-9e68-36100faef945", "4e23758d-348e-42a8-8de6-08ae0a59033c",
      "6d2ffe79-f034-4a06-b288-e1916c21e385", "0f23321e-f921-4246-90b8-21ef202de224", "b622c4d8-abc6-4db7-b3ee-5cf71b8e5286",
      "107da049-af7a-4409-989a-6de23c8fe036", "cb9484d3-6255-4893-a4f2-3ecc375692ee", "6b567fdf-9245-48f5-8314-f93fe5db1427",
      "b5718868-9ab0-424c-af1f-8b35e836b46e", "ab9a132e-c619-4c0a-a103-10cbbcfba1a2", "3412251e-af81-4c3c-93ba-2e1c33b049ea",
      "9c577fbe-ddbc-4ea2-a661-770ea775f43b"
   };

   public static void register(IEventBus bus) {
      ATTRIBUTES.register(bus);
      // Only types that already have attack damage get the champion attribute; any other mob
      // returns -2 from id and is never rolled.
      bus.addListener((EntityAttributeModificationEvent event) -> {
         for (EntityType<? extends LivingEntity> type : event.getTypes()) if (event.has(type, Attributes.f_22281_)) event.add(type, CHAMPION.get());
      });
   }
   private static AttributeModifier modifier(String id, String name, double amount, AttributeModifier.Operation operation) {
      return new AttributeModifier(UUID.fromString(id), name, amount, operation);
   }
   /**
    * Removes before adding so the same modifier, found by UUID, can be applied again without
    * clashing. A mob without the attribute is skipped.
    */
   private static void replace(AttributeInstance attribute, AttributeModifier modifier) {
      if (attribute == null) return;
      attribute.m_22130_(modifier);
      attribute.m_22125_(modifier);
   }
   public static int id(LivingEntity entity) {
      AttributeInstance value = entity.m_21051_(CHAMPION.get());
      // Mobs that lack the attribute read -2, the same as an unrolled mob.
      return value == null ? -2 : (int) value.m_22135_();
   }
   public static Kind kind(LivingEntity entity) {
      int value = id(entity);
      // -2 and -1, and any value past the last kind, give null, which callers treat as "not a
      // champion".
      return value < 0 || value >= Kind.values().length ? null : Kind.values()[value];
   }
   public static Component name(Kind kind) {
      return Component.m_237115_("champion.mod." + NAMES[kind.ordinal()]);
   }
   public static void make(Monster entity, boolean persistent) {
      int id = entity.m_217043_().m_188503_(Kind.values().length);
      // Creepers always become BOLD, whatever the roll.
      if (entity instanceof Creeper) id = 0;
      make(entity, Kind.values()[id], persistent);
   }
   public static void make(Monster entity, Kind kind, boolean persistent) {
      // Runs only on the server side.
      if (entity.m_9236_().f_46443_) return;
      // The attribute's base is -2, so adding ordinal + 2 leaves it at the kind's ordinal
      replace(entity.m_21051_(CHAMPION.get()), modifier(IDS[kind.ordinal()], NAMES[kind.ordinal()], kind.ordinal() + 2, AttributeModifier.Operation.ADDITION));
      // Mod bosses only get a generated name and skip the health, damage, heal and rename steps
      // below.
      if (entity instanceof ThaumcraftBossEntity modBoss) modBoss.generateChampionName(kind);
      else {
         replace(entity.m_21051_(Attributes.f_22276_), HEALTH);
         replace(entity.m_21051_(Attributes.f_22281_), DAMAGE);
         // Heals 25 after the +30 health so the mob does not start a champion with its old health.
         entity.m_5634_(25);
         entity.m_6593_(name(kind).m_6881_().m_130946_(" ").m_7220_(entity.m_7755_()));
      }
      if (persistent) entity.m_21530_();
      if (kind == Kind.BOLD) replace(entity.m_21051_(Attributes.f_22279_), BOLD);
      if (kind == Kind.MIGHTY) replace(entity.m_21051_(Attributes.f_22281_), MIGHTY);
      // Adds absorption equal to half the base max health, using integer division. Base 20 gives
      // +10, and base 21 also gives +10.
      if (kind == Kind.WARDED) entity.m_7911_(entity.m_6103_() + (int) entity.m_21051_(Attributes.f_22276_).m_22115_() / 2);
   }
   /**
    * Returns -1 for mobs that may never be champions. Otherwise it returns a category in which
    * each step above 1 lowers the roll by one in joined. Mod bosses get 200.
    */
   private static int whitelist(Monster entity) {
      if (entity instanceof ThaumcraftBossEntity) return 200;
      ResourceLocation presetName = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
      if (presetName == null) return -1;
      if (presetName.m_135827_().equals("minecraft")) return switch (presetName.m_135815_()) {
         case "zombie", "zombified_piglin", "spider", "cave_spider", "blaze", "enderman", "skeleton", "wither_skeleton" -> 0;
         case "witch" -> 1;
         default -> -1;
      };
      if (!presetName.m_135827_().equals("thaumcraft")) return -1;
      if (entity instanceof CultistEntity) return 1;
      return switch (presetName.m_135815_()) {
         case "eldritch_crab", "brainy_zombie", "giant_brainy_zombie", "taint_spider" -> 0;
         case "wisp", "pech" -> 1;
         case "taintacle", "taintacle_small", "taintacle_giant", "watcher" -> 2;
         case "inhabited_zombie" -> 3;
         default -> -1;
      };
   }

   @SubscribeEvent public static void joined(EntityJoinLevelEvent event) {
      // Any value above -2 means the mob was already rolled, so each mob is rolled once.
      if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Monster entity) || id(entity) >= -1) return;
      // The roll is 0 to 99, and the mob becomes a champion only if the adjusted roll ends at 0 or
      // below.
      int chance = level.f_46441_.m_188503_(100);
      boolean mobConfig = TCConfig.SERVER.championMobs.get();
      // With config off or on Easy, the +2 means the roll never reaches 0 unless other modifiers
      // outweigh it.
      if (level.m_46791_() == Difficulty.EASY || !mobConfig) chance += 2;
      if (level.m_46791_() == Difficulty.HARD && mobConfig) chance -= 2;
      boolean outer = level.m_46472_().equals(TCEldritch.OUTER_LANDS);
      if (outer) chance -= 3;
      BlockPos pos = new BlockPos(Mth.m_14165_(entity.m_20185_()), Mth.m_14165_(entity.m_20186_()), Mth.m_14165_(entity.m_20189_()));
      Holder<Biome> biome = level.m_204166_(pos);
      if (biome.m_203656_(Tags.Biomes.IS_SPOOKY) || biome.m_203656_(BiomeTags.f_207612_) || biome.m_203656_(BiomeTags.f_215818_)) chance -= mobConfig ? 2 : 1;
      // Block coordinates shifted right by 4 select the maze cell, so x = 37 gives cell 2. A
      // missing cell counts as no match.
      if (outer && EldritchMazeSavedData.get(level.m_7654_()).cell(pos.m_123341_() >> 4, pos.m_123343_() >> 4).map(cell -> cell.feature() == 6 || cell.feature() == 8).orElse(false)) chance -= mobConfig ? 10 : 3;
      int whitelistCategory = whitelist(entity);
      // Category 3 lowers the roll by 2, while categories 0 and 1 leave it alone. Example: a
      // category-3 mob on Hard in a matching maze cell of the outer lands, with config on, gets 2
      // + 3 + 10 + 2 = 17 off, so rolls 0 to 17 make a champion (18%).
      if (whitelistCategory >= 0 && (mobConfig || entity instanceof ThaumcraftBossEntity)) chance -= Math.max(0, whitelistCategory - 1);
      // Mobs with a base max health under 10 are never made champions, even on a winning roll.
      if (whitelistCategory >= 0 && chance <= 0 && entity.m_21051_(Attributes.f_22276_).m_22115_() >= 10) make(entity, false);
      else replace(entity.m_21051_(CHAMPION.get()), modifier("1e645a3d-9115-4807-a61c-705172839f87", "Normal", 1, AttributeModifier.Operation.ADDITION));
   }

   @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
      LivingEntity entity = event.getEntity();
      if (!(entity instanceof Monster) || !entity.m_6084_()) return;
      Kind kind = kind(entity);
      // A WARDED mob that has not been hurt recently regains 1 absorption every 25 ticks, up to
      // half its base max health, the same cap make sets.
      if (kind == Kind.WARDED && entity.f_19802_ <= 0 && entity.f_19797_ % 25 == 0 && entity.m_6103_() < (int) entity.m_21051_(Attributes.f_22276_).m_22115_() / 2) entity.m_7911_(entity.m_6103_() + 1);
      if (kind == Kind.UNDYING && entity.f_19797_ % 20 == 0) entity.m_5634_(1);
   }

   /**
    * Runs at low priority, so it acts on the damage amount left by handlers that run earlier.
    */
   @SubscribeEvent(priority = EventPriority.LOW) public static void hurt(LivingHurtEvent event) {
      LivingEntity entity = event.getEntity();
      if (entity.m_9236_().f_46443_) return;
      DamageSource source = event.getSource();
      Entity attacker = source.m_7640_();
      Kind kind = kind(entity);
      if (entity instanceof Monster && (kind != null || entity instanceof EldritchMob)) {
         // && binds tighter than ||. Hits only take the shield branch while a WARDED champion or
         // an eldritch mob still has absorption; otherwise they trigger the on-hit reactions.
         if (kind != Kind.WARDED && !(entity instanceof EldritchMob) || !(entity.m_6103_() > 0)) {
            if (attacker instanceof LivingEntity living) {
               if (kind == Kind.SPINED && !source.m_276093_(DamageTypes.f_268440_)) {
                  // SPINED returns 1 to 3 damage to the attacker unless the incoming hit is of
                  // that one excluded damage type.
                  living.m_6469_(entity.m_269291_().m_269374_(entity), 1 + entity.m_217043_().m_188503_(3));
                  living.m_5496_(SoundEvents.f_12511_, 0.5F, 1);
               }
               // Scales damage by 19/25, so 10 becomes 7.6, unless the source is in the excluded
               // tag.
               if (kind == Kind.ARMORED && !source.m_269533_(DamageTypeTags.f_268490_)) event.setAmount(event.getAmount() * 19 / 25f);
               if (kind == Kind.INFESTED && entity.m_217043_().m_188501_() < 0.4f) {
                  TaintSpiderEntity spider = TCEntities.TAINT_SPIDER.get().m_20615_(entity.m_9236_());
                  if (spider != null) {
                     // Spawns the spider at half the host's height with a random yaw.
                     spider.m_7678_(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2, entity.m_20189_(), entity.m_217043_().m_188501_() * 360f, 0);
                     entity.m_9236_().m_7967_(spider);
                     entity.m_5496_(TCSounds.GORE.get(), 0.5F, 1);
                  }
               }
            }
         } else shield(entity, source);
      }
      // This second half handles the attacker's side. It runs for any hurt entity, champion or
      // not, once the damage after earlier reductions is still positive.
      if (event.getAmount() <= 0 || !(attacker instanceof Monster monster)) return;
      Kind action = kind(monster);
      if (action == null) return;
      RandomSource random = monster.m_217043_();
      switch (action) {
         case GRIM -> { if (random.m_188501_() < 0.4f) entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200)); }
         case WARP -> { if (random.m_188501_() < 0.33f && entity instanceof ServerPlayer player) EldritchGuardianEntity.addTemporaryWarp(player, 1 + random.m_188503_(3)); }
         case FIERY -> { if (random.m_188501_() < 0.4f) entity.m_20254_(4); }
         case SICKLY -> { if (random.m_188501_() < 0.4f) entity.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 500)); }
         case VENOMOUS -> { if (random.m_188501_() < 0.4f) entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100)); }
         // Heals half the damage dealt, but never less than 2: 3 damage heals 2, and 10 heals 5.
         case VAMPIRIC -> monster.m_5634_(Math.max(2, event.getAmount() / 2));
         default -> {}
      }
   }
   private static void shield(LivingEntity entity, DamageSource source) {
      // The packet's source id is -2 or -3 for the two checked damage types, -1 when there is no
      // causing entity, and otherwise that entity's id.
      int sourceId = source.m_276093_(DamageTypes.f_268671_) ? -2 : source.m_276093_(DamageTypes.f_268659_) ? -3 : source.m_7639_() == null ? -1 : source.m_7639_().m_19879_();
      // Sent to players within 32 blocks in the same dimension.
      TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 32, entity.m_9236_().m_46472_())), new RunicHitPacket(entity.m_19879_(), sourceId));
      entity.m_5496_(TCSounds.RUNIC_SHIELD_EFFECT.get(), 0.66F, 1.1F + entity.m_217043_().m_188501_() * 0.1F);
   }
   public static void drops(LivingDropsEvent event) {
      // Gives the bonus only to non-boss champions that were recently hit and not killed by a fake
      // player.
      if (event.getEntity() instanceof Monster entity && !(entity instanceof ThaumcraftBossEntity) && entity.m_9236_() instanceof ServerLevel level && event.isRecentlyHit() && kind(entity) != null && !(event.getSource().m_7639_() instanceof FakePlayer)) {
         // Drops 5 to 7 experience.
         ExperienceOrb.m_147082_(level, entity.m_20182_(), 5 + level.f_46441_.m_188503_(3));
         LegacyEntityDrops.addTable(event, "legacy_mob_bonus/champion");
      }
   }
   /**
    * Holds only static members and is never instantiated.
    */
   private ChampionMobs() {}
}
