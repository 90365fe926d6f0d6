/*
 * Declares the mod's entity types as lazily built RegistryObjects held by one DeferredRegister
 * under the "thaumcraft" namespace. In register, that DeferredRegister is attached to the given
 * bus, and listeners are added that supply attributes and spawn placement rules. Each field's
 * supplier runs only when Forge fills the entity registry. The get() calls in this file sit inside
 * taintedAnimal and those listeners, which run after that point. The tainted animal types share
 * one entity class and are told apart by the Kind captured in their factory.
 */
package vellenix.content;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder of entity type handles, with no instance state. All of its data is in static
 * fields that are set up in declaration order when the class loads.
 */
public class TCEntities {
	/**
	 * Declared before every field that registers through it. Static fields initialize from top to
	 * bottom, so moving this below them, or below the TAINTED_* fields that call tainted, would
	 * leave it null when they run. Its namespace "thaumcraft" is also spelled out by hand in each
	 * m_20712_ string, so the two must change together.
	 */
	private static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thaumcraft");

	/**
	 * Every entry follows one pattern. The id given to register is the registry path, and the
	 * supplier beside it runs only when the DeferredRegister fills the registry. The constructor
	 * reference passed to m_20704_ is the factory the type uses to create instances. Here the
	 * MobCategory is MISC.
	 */
	public static final RegistryObject<EntityType<TaintBottleEntity>> TAINT_BOTTLE = ENTITIES.register("taint_bottle",
			() -> EntityType.Builder.<TaintBottleEntity>m_20704_(TaintBottleEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:taint_bottle"));

	/**
	 * Same shape as TAINT_BOTTLE, but it passes 0.5F to m_20699_ and 20 rather than 3 to m_20717_.
	 * The value 20 recurs on a few item and orb entries further down, while most entries pass 3.
	 */
	public static final RegistryObject<EntityType<PrimalArrowEntity>> PRIMAL_ARROW = ENTITIES.register("primal_arrow",
			() -> EntityType.Builder.<PrimalArrowEntity>m_20704_(PrimalArrowEntity::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F).m_20702_(4).m_20717_(20).m_20712_("thaumcraft:primal_arrow"));

	/**
	 * A CREATURE type that gets its attribute set from a listener added in register, as GOLEM
	 * does. Any type added here that needs attributes must also get a put there.
	 */
	public static final RegistryObject<EntityType<TravelingTrunkEntity>> TRAVELING_TRUNK = ENTITIES.register("traveling_trunk",
			() -> EntityType.Builder.<TravelingTrunkEntity>m_20704_(TravelingTrunkEntity::new, MobCategory.CREATURE)
					.m_20699_(0.8F, 0.8F).m_20702_(8).m_20717_(3).m_20712_("thaumcraft:traveling_trunk"));

	public static final RegistryObject<EntityType<GolemDartEntity>> GOLEM_DART = ENTITIES.register("golem_dart",
			() -> EntityType.Builder.<GolemDartEntity>m_20704_(GolemDartEntity::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:golem_dart"));

	/**
	 * Its m_20699_ pair, 0.4F and 0.95F, is one of the few unequal pairs among the small entries.
	 */
	public static final RegistryObject<EntityType<GolemEntity>> GOLEM = ENTITIES.register("golem",
			() -> EntityType.Builder.<GolemEntity>m_20704_(GolemEntity::new, MobCategory.CREATURE)
					.m_20699_(0.4F, 0.95F).m_20702_(8).m_20717_(3).m_20712_("thaumcraft:golem"));

	public static final RegistryObject<EntityType<GolemBobberEntity>> GOLEM_BOBBER = ENTITIES.register("golem_bobber",
			() -> EntityType.Builder.<GolemBobberEntity>m_20704_(GolemBobberEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:golem_bobber"));

	/**
	 * FOLLOWING_ITEM, SPECIAL_ITEM and PERMANENT_ITEM pass 6 to m_20702_, while GRATE_ITEM passes
	 * 4.
	 */
	public static final RegistryObject<EntityType<FollowingItemEntity>> FOLLOWING_ITEM = ENTITIES.register("following_item",
			() -> EntityType.Builder.<FollowingItemEntity>m_20704_(FollowingItemEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:following_item"));

	public static final RegistryObject<EntityType<SpecialItemEntity>> SPECIAL_ITEM = ENTITIES.register("special_item",
			() -> EntityType.Builder.<SpecialItemEntity>m_20704_(SpecialItemEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20).m_20712_("thaumcraft:special_item"));

	public static final RegistryObject<EntityType<GrateItemEntity>> GRATE_ITEM = ENTITIES.register("grate_item",
			() -> EntityType.Builder.<GrateItemEntity>m_20704_(GrateItemEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(20).m_20712_("thaumcraft:grate_item"));

	/**
	 * PECH is a MONSTER type that gets both attributes and a spawn placement rule in register.
	 * MIND_SPIDER, below, gets only attributes.
	 */
	public static final RegistryObject<EntityType<PechEntity>> PECH = ENTITIES.register("pech",
			() -> EntityType.Builder.<PechEntity>m_20704_(PechEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:pech"));

	public static final RegistryObject<EntityType<MindSpiderEntity>> MIND_SPIDER = ENTITIES.register("mind_spider",
			() -> EntityType.Builder.<MindSpiderEntity>m_20704_(MindSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(0.3F, 0.3F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:mind_spider"));

	public static final RegistryObject<EntityType<BrainyZombieEntity>> BRAINY_ZOMBIE = ENTITIES.register("brainy_zombie",
			() -> EntityType.Builder.<BrainyZombieEntity>m_20704_(BrainyZombieEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:brainy_zombie"));

	/**
	 * Registered with the same m_20699_ pair as BRAINY_ZOMBIE, 0.6F by 1.8F, and it shares that
	 * type's spawn predicate EerieSpawning::zombie.
	 */
	public static final RegistryObject<EntityType<GiantBrainyZombieEntity>> GIANT_BRAINY_ZOMBIE = ENTITIES.register("giant_brainy_zombie",
			() -> EntityType.Builder.<GiantBrainyZombieEntity>m_20704_(GiantBrainyZombieEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:giant_brainy_zombie"));

	public static final RegistryObject<EntityType<WispEntity>> WISP = ENTITIES.register("wisp",
			() -> EntityType.Builder.<WispEntity>m_20704_(WispEntity::new, MobCategory.MONSTER)
					.m_20699_(0.9F, 0.9F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:wisp"));

	/**
	 * Registered directly rather than through tainted, because it uses its own
	 * TaintedCreeperEntity class. It still answers taintedAnimal for Kind.CREEPER. Its attributes
	 * come from the Kind loop in register, not from a listener of its own.
	 */
	public static final RegistryObject<EntityType<TaintedCreeperEntity>> TAINTED_CREEPER = ENTITIES.register("tainted_creeper",
			() -> EntityType.Builder.<TaintedCreeperEntity>m_20704_(TaintedCreeperEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:tainted_creeper"));

	/**
	 * Registers one TaintedAnimalEntity type per call. kind.id() serves both as the registry path
	 * and after the "thaumcraft:" prefix, and kind.width and kind.height form the m_20699_ pair.
	 * The factory lambda captures kind, so every instance made by the returned type is built with
	 * that Kind. The five calls below therefore give five distinct types backed by one class.
	 */
	private static RegistryObject<EntityType<TaintedAnimalEntity>> tainted(TaintedAnimalEntity.Kind kind) {
		return ENTITIES.register(kind.id(),
				() -> EntityType.Builder.<TaintedAnimalEntity>m_20704_((t, lv) -> new TaintedAnimalEntity(t, lv, kind), MobCategory.MONSTER)
						.m_20699_(kind.width, kind.height).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:" + kind.id()));
	}
	/**
	 * These run during static initialization, after ENTITIES and the fields above, because field
	 * initializers run in textual order. Kind.CREEPER is not registered through tainted; it is
	 * covered by TAINTED_CREEPER.
	 */
	public static final RegistryObject<EntityType<TaintedAnimalEntity>> TAINTED_CHICKEN = tainted(TaintedAnimalEntity.Kind.CHICKEN);
	public static final RegistryObject<EntityType<TaintedAnimalEntity>> TAINTED_COW = tainted(TaintedAnimalEntity.Kind.COW);
	public static final RegistryObject<EntityType<TaintedAnimalEntity>> TAINTED_PIG = tainted(TaintedAnimalEntity.Kind.PIG);
	public static final RegistryObject<EntityType<TaintedAnimalEntity>> TAINTED_SHEEP = tainted(TaintedAnimalEntity.Kind.SHEEP);
	public static final RegistryObject<EntityType<TaintedAnimalEntity>> TAINTED_VILLAGER = tainted(TaintedAnimalEntity.Kind.VILLAGER);

	/**
	 * CREEPER maps to EntityType<TaintedCreeperEntity> while the rest map to
	 * EntityType<TaintedAnimalEntity>, so only the common bound is returned.
	 */
	public static EntityType<? extends TaintedAnimalEntity> taintedAnimal(TaintedAnimalEntity.Kind kind) {
		// Resolves through get(), so it works only after the entity registry has been filled, as
		// it is when the attribute listener in register calls it. Because this is a switch
		// expression over the enum with no default, it stops compiling if Kind gains a constant
		// without a case here, which keeps the lookup complete.
		return switch (kind) {
			case CHICKEN -> TAINTED_CHICKEN.get();
			case COW -> TAINTED_COW.get();
			case PIG -> TAINTED_PIG.get();
			case SHEEP -> TAINTED_SHEEP.get();
			case VILLAGER -> TAINTED_VILLAGER.get();
			// TAINTED_CREEPER.get() is typed EntityType<TaintedCreeperEntity>, and it fits the
			// declared return type only because that class extends TaintedAnimalEntity.
			case CREEPER -> TAINTED_CREEPER.get();
		};
	}

	/**
	 * The only entry that calls setShouldReceiveVelocityUpdates(false), so clients are not sent
	 * its velocity changes. Like the item entries, it passes 20 to m_20717_.
	 */
	public static final RegistryObject<EntityType<TaintHiveEntity>> TAINT_HIVE = ENTITIES.register("taint_hive",
			() -> EntityType.Builder.<TaintHiveEntity>m_20704_(TaintHiveEntity::new, MobCategory.MONSTER)
					.m_20699_(1.0F, 1.0F).m_20702_(4).m_20717_(20).setShouldReceiveVelocityUpdates(false).m_20712_("thaumcraft:taint_hive"));
	/**
	 * A 2.0F by 2.0F MONSTER. Its spawning is checked by TaintSwarmEntity::maySpawn with
	 * NO_RESTRICTIONS placement, set in register.
	 */
	public static final RegistryObject<EntityType<TaintSwarmEntity>> TAINT_SWARM = ENTITIES.register("taint_swarm",
			() -> EntityType.Builder.<TaintSwarmEntity>m_20704_(TaintSwarmEntity::new, MobCategory.MONSTER)
					.m_20699_(2.0F, 2.0F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:taint_swarm"));

	public static final RegistryObject<EntityType<PermanentItemEntity>> PERMANENT_ITEM = ENTITIES.register("permanent_item",
			() -> EntityType.Builder.<PermanentItemEntity>m_20704_(PermanentItemEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20).m_20712_("thaumcraft:permanent_item"));

	/**
	 * Of the three tentacle types, only this one gets a spawn placement rule in register.
	 * TAINTACLE_SMALL and TAINTACLE_GIANT get attributes only.
	 */
	public static final RegistryObject<EntityType<TaintacleEntity>> TAINTACLE = ENTITIES.register("taintacle",
			() -> EntityType.Builder.<TaintacleEntity>m_20704_(TaintacleEntity::new, MobCategory.MONSTER)
					.m_20699_(0.66F, 3.0F).m_20702_(8).m_20717_(3).m_20712_("thaumcraft:taintacle"));

	public static final RegistryObject<EntityType<SmallTaintacleEntity>> TAINTACLE_SMALL = ENTITIES.register("taintacle_small",
			() -> EntityType.Builder.<SmallTaintacleEntity>m_20704_(SmallTaintacleEntity::new, MobCategory.MONSTER)
					.m_20699_(0.22F, 1.0F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:taintacle_small"));

	public static final RegistryObject<EntityType<GiantTaintacleEntity>> TAINTACLE_GIANT = ENTITIES.register("taintacle_giant",
			() -> EntityType.Builder.<GiantTaintacleEntity>m_20704_(GiantTaintacleEntity::new, MobCategory.MONSTER)
					.m_20699_(1.1F, 6.0F).m_20702_(10).m_20717_(3).m_20712_("thaumcraft:taintacle_giant"));

	/**
	 * CULTIST_PORTAL, ELDRITCH_GOLEM and FIRE_BAT are the only entries that call m_20719_, and
	 * each places the call between m_20699_ and m_20702_.
	 */
	public static final RegistryObject<EntityType<CultistPortalEntity>> CULTIST_PORTAL = ENTITIES.register("cultist_portal",
			() -> EntityType.Builder.<CultistPortalEntity>m_20704_(CultistPortalEntity::new, MobCategory.MONSTER)
					.m_20699_(1.5F, 3.0F).m_20719_().m_20702_(8).m_20717_(3).m_20712_("thaumcraft:cultist_portal"));

	public static final RegistryObject<EntityType<CultistKnightEntity>> CULTIST_KNIGHT = ENTITIES.register("cultist_knight",
			() -> EntityType.Builder.<CultistKnightEntity>m_20704_(CultistKnightEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:cultist_knight"));
	public static final RegistryObject<EntityType<CultistClericEntity>> CULTIST_CLERIC = ENTITIES.register("cultist_cleric",
			() -> EntityType.Builder.<CultistClericEntity>m_20704_(CultistClericEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:cultist_cleric"));
	public static final RegistryObject<EntityType<CultistLeaderEntity>> CULTIST_LEADER = ENTITIES.register("cultist_leader",
			() -> EntityType.Builder.<CultistLeaderEntity>m_20704_(CultistLeaderEntity::new, MobCategory.MONSTER)
					.m_20699_(0.75F, 2.25F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:cultist_leader"));

	/**
	 * Gets both attributes and a custom spawn predicate in register, which combines a darkness
	 * check, the Mob check and a search for nearby InhabitedZombieEntity instances.
	 */
	public static final RegistryObject<EntityType<InhabitedZombieEntity>> INHABITED_ZOMBIE = ENTITIES.register("inhabited_zombie",
			() -> EntityType.Builder.<InhabitedZombieEntity>m_20704_(InhabitedZombieEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:inhabited_zombie"));

	public static final RegistryObject<EntityType<EldritchGolemEntity>> ELDRITCH_GOLEM = ENTITIES.register("eldritch_golem",
			() -> EntityType.Builder.<EldritchGolemEntity>m_20704_(EldritchGolemEntity::new, MobCategory.MONSTER)
					.m_20699_(1.75F, 3.5F).m_20719_().m_20702_(8).m_20717_(3).m_20712_("thaumcraft:eldritch_golem"));

	public static final RegistryObject<EntityType<GolemOrbEntity>> GOLEM_ORB = ENTITIES.register("golem_orb",
			() -> EntityType.Builder.<GolemOrbEntity>m_20704_(GolemOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:golem_orb"));
	public static final RegistryObject<EntityType<EldritchWardenEntity>> ELDRITCH_WARDEN = ENTITIES.register("eldritch_warden",
			() -> EntityType.Builder.<EldritchWardenEntity>m_20704_(EldritchWardenEntity::new, MobCategory.MONSTER)
					.m_20699_(1.5F, 3.5F).m_20702_(8).m_20717_(3).m_20712_("thaumcraft:eldritch_warden"));
	public static final RegistryObject<EntityType<EldritchCrabEntity>> ELDRITCH_CRAB = ENTITIES.register("eldritch_crab",
			() -> EntityType.Builder.<EldritchCrabEntity>m_20704_(EldritchCrabEntity::new, MobCategory.MONSTER)
					.m_20699_(0.8F, 0.6F).m_20702_(5).m_20717_(3).m_20712_("thaumcraft:eldritch_crab"));
	/**
	 * Gets both attributes and a placement rule in register; that rule refuses spawns on peaceful
	 * difficulty.
	 */
	public static final RegistryObject<EntityType<EldritchGuardianEntity>> ELDRITCH_GUARDIAN = ENTITIES.register("eldritch_guardian",
			() -> EntityType.Builder.<EldritchGuardianEntity>m_20704_(EldritchGuardianEntity::new, MobCategory.MONSTER)
					.m_20699_(0.8F, 2.25F).m_20702_(6).m_20717_(3).m_20712_("thaumcraft:eldritch_guardian"));
	public static final RegistryObject<EntityType<EldritchOrbEntity>> ELDRITCH_ORB = ENTITIES.register("eldritch_orb",
			() -> EntityType.Builder.<EldritchOrbEntity>m_20704_(EldritchOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:eldritch_orb"));
	public static final RegistryObject<EntityType<AlumentumEntity>> ALUMENTUM = ENTITIES.register("alumentum",
			() -> EntityType.Builder.<AlumentumEntity>m_20704_(AlumentumEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(20).m_20712_("thaumcraft:alumentum"));
	public static final RegistryObject<EntityType<PrimalOrbEntity>> PRIMAL_ORB = ENTITIES.register("primal_orb",
			() -> EntityType.Builder.<PrimalOrbEntity>m_20704_(PrimalOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:primal_orb"));
	public static final RegistryObject<EntityType<FallingTaintEntity>> FALLING_TAINT = ENTITIES.register("falling_taint",
			() -> EntityType.Builder.<FallingTaintEntity>m_20704_(FallingTaintEntity::new, MobCategory.MISC)
					.m_20699_(0.98F, 0.98F).m_20702_(5).m_20717_(3).m_20712_("thaumcraft:falling_taint"));
	public static final RegistryObject<EntityType<TaintSporeEntity>> TAINT_SPORE = ENTITIES.register("taint_spore",
			() -> EntityType.Builder.<TaintSporeEntity>m_20704_(TaintSporeEntity::new, MobCategory.MONSTER)
					.m_20699_(0.5F, 0.5F).m_20702_(5).m_20717_(3).m_20712_("thaumcraft:taint_spore"));
	public static final RegistryObject<EntityType<TaintSpiderEntity>> TAINT_SPIDER = ENTITIES.register("taint_spider",
			() -> EntityType.Builder.<TaintSpiderEntity>m_20704_(TaintSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(0.4F, 0.3F).m_20702_(5).m_20717_(3).m_20712_("thaumcraft:taint_spider"));
	public static final RegistryObject<EntityType<ThaumicSlimeEntity>> THAUMIC_SLIME = ENTITIES.register("thaumic_slime",
			() -> EntityType.Builder.<ThaumicSlimeEntity>m_20704_(ThaumicSlimeEntity::new, MobCategory.MONSTER)
					.m_20699_(0.5F, 0.5F).m_20702_(5).m_20717_(3).m_20712_("thaumcraft:thaumic_slime"));
	/**
	 * A MONSTER whose attribute put and placement rule sit in two different listeners in register.
	 */
	public static final RegistryObject<EntityType<FireBatEntity>> FIRE_BAT = ENTITIES.register("fire_bat",
			() -> EntityType.Builder.<FireBatEntity>m_20704_(FireBatEntity::new, MobCategory.MONSTER)
					.m_20699_(0.5F, 0.9F).m_20719_().m_20702_(5).m_20717_(3).m_20712_("thaumcraft:fire_bat"));
	/**
	 * The MISC entries from here to the end all pass 4 to m_20702_. All of them except ASPECT_ORB
	 * also pass 3 to m_20717_.
	 */
	public static final RegistryObject<EntityType<PechBlastEntity>> PECH_BLAST = ENTITIES.register("pech_blast",
			() -> EntityType.Builder.<PechBlastEntity>m_20704_(PechBlastEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:pech_blast"));
	public static final RegistryObject<EntityType<FrostShardEntity>> FROST_SHARD = ENTITIES.register("frost_shard",
			() -> EntityType.Builder.<FrostShardEntity>m_20704_(FrostShardEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:frost_shard"));
	public static final RegistryObject<EntityType<EmberEntity>> EMBER = ENTITIES.register("ember",
			() -> EntityType.Builder.<EmberEntity>m_20704_(EmberEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:ember"));
	public static final RegistryObject<EntityType<ExplosiveOrbEntity>> EXPLOSIVE_ORB = ENTITIES.register("explosive_orb",
			() -> EntityType.Builder.<ExplosiveOrbEntity>m_20704_(ExplosiveOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:explosive_orb"));
	public static final RegistryObject<EntityType<ShockOrbEntity>> SHOCK_ORB = ENTITIES.register("shock_orb",
			() -> EntityType.Builder.<ShockOrbEntity>m_20704_(ShockOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(3).m_20712_("thaumcraft:shock_orb"));
	/**
	 * Smallest m_20699_ pair in this file, 0.125F on each side.
	 */
	public static final RegistryObject<EntityType<AspectOrbEntity>> ASPECT_ORB = ENTITIES.register("aspect_orb",
			() -> EntityType.Builder.<AspectOrbEntity>m_20704_(AspectOrbEntity::new, MobCategory.MISC)
					.m_20699_(0.125F, 0.125F).m_20702_(4).m_20717_(20).m_20712_("thaumcraft:aspect_orb"));

	/**
	 * Prevents instantiation, since the class only offers static members.
	 */
	private TCEntities() {}

	/**
	 * Wires everything to the given bus, which has to be the mod event bus because the
	 * DeferredRegister and the attribute and spawn placement events are delivered there. The
	 * listeners are added now but run later, after the registry is filled, which is why their
	 * get() calls succeed. Several listeners share an event type and each adds its own entries,
	 * and each type receives attributes from exactly one put.
	 */
	public static void register(IEventBus bus) {
		// Without this call, the suppliers above never run and every get() fails.
		ENTITIES.register(bus);
		bus.addListener((EntityAttributeCreationEvent e) -> {
			// Each attribute set comes from the class's static attributes() result passed through
			// m_22265_. TAINT_HIVE and TAINT_SWARM are grouped in one listener.
			e.put(TAINT_HIVE.get(), TaintHiveEntity.attributes().m_22265_());
			e.put(TAINT_SWARM.get(), TaintSwarmEntity.attributes().m_22265_());
		});
		// REPLACE makes this predicate the only placement rule for the type instead of combining
		// it with one registered elsewhere. Every placement registration in this method uses
		// REPLACE.
		bus.addListener((SpawnPlacementRegisterEvent e) ->
				e.register(TAINT_SWARM.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TaintSwarmEntity::maySpawn,
						SpawnPlacementRegisterEvent.Operation.REPLACE));
		bus.addListener((EntityAttributeCreationEvent e) -> {
			// Iterates every Kind, CREEPER included, so the tainted creeper's attributes come from
			// TaintedAnimalEntity.attributes(Kind.CREEPER) and it needs no separate put. A new
			// Kind therefore needs both a case in taintedAnimal and an attributes result.
			for (TaintedAnimalEntity.Kind k : TaintedAnimalEntity.Kind.values()) {
				e.put(taintedAnimal(k), TaintedAnimalEntity.attributes(k).m_22265_());
			}
		});
		// Uses NO_RESTRICTIONS, like TAINT_SWARM and WISP. The other placements in this method use
		// ON_GROUND.
		bus.addListener((SpawnPlacementRegisterEvent e) ->
				e.register(TAINTACLE.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TaintacleSpawning::maySpawn,
						SpawnPlacementRegisterEvent.Operation.REPLACE));
		bus.addListener((EntityAttributeCreationEvent e) -> {
			e.put(TAINTACLE.get(), TaintacleEntity.attributes().m_22265_());
			e.put(TAINTACLE_SMALL.get(), SmallTaintacleEntity.attributes().m_22265_());
			e.put(TAINTACLE_GIANT.get(), GiantTaintacleEntity.attributes().m_22265_());
		});
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(CULTIST_PORTAL.get(), CultistPortalEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(CULTIST_KNIGHT.get(), CultistKnightEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(CULTIST_CLERIC.get(), CultistClericEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(CULTIST_LEADER.get(), CultistLeaderEntity.attributes().m_22265_()));
		// The placement listener that follows chains its three checks with &&. The entity search
		// around pos therefore runs only when EerieSpawning.legacyDarkness and Mob.m_217057_ both
		// pass. The search box starts as AABB(pos), a single block: pos (10, 64, -5) gives a box
		// from (10, 64, -5) to (11, 65, -4). m_82377_ is then applied with 32, 16, 32 before the
		// query through m_6018_.
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(INHABITED_ZOMBIE.get(), InhabitedZombieEntity.attributes().m_22265_()));
		// Dark spot, normal mob rules, and no other one of the same kind nearby.
		bus.addListener((SpawnPlacementRegisterEvent e) ->
				e.register(INHABITED_ZOMBIE.get(), SpawnPlacements.Type.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						(type, level, reason, pos, random) -> EerieSpawning.legacyDarkness(level, pos, random)
								&& Mob.m_217057_(type, level, reason, pos, random)
								&& level.m_6018_().m_45976_(InhabitedZombieEntity.class,
								new net.minecraft.world.phys.AABB(pos).m_82377_(32.0D, 16.0D, 32.0D)).isEmpty(),
						SpawnPlacementRegisterEvent.Operation.REPLACE));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(ELDRITCH_GOLEM.get(), EldritchGolemEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(GOLEM.get(), GolemEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(TRAVELING_TRUNK.get(), TravelingTrunkEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(ELDRITCH_WARDEN.get(), EldritchWardenEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(ELDRITCH_CRAB.get(), EldritchCrabEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(ELDRITCH_GUARDIAN.get(), EldritchGuardianEntity.attributes().m_22265_()));
		// Same shape as the INHABITED_ZOMBIE rule, but its first test is that m_46791_ on the
		// level is not Difficulty.PEACEFUL instead of the darkness check. The && order again
		// leaves the EldritchGuardianEntity search for last, with the same 32, 16, 32 values.
		bus.addListener((SpawnPlacementRegisterEvent e) ->
				e.register(ELDRITCH_GUARDIAN.get(), SpawnPlacements.Type.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
						(type, level, reason, pos, random) ->
								level.m_46791_() != Difficulty.PEACEFUL
										&& Mob.m_217057_(type, level, reason, pos, random)
										&& level.m_6018_().m_45976_(EldritchGuardianEntity.class,
										new net.minecraft.world.phys.AABB(pos).m_82377_(32.0D, 16.0D, 32.0D)).isEmpty(),
						SpawnPlacementRegisterEvent.Operation.REPLACE));
		// BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE and WISP get attributes together here and spawn rules
		// together in the next listener.
		bus.addListener((EntityAttributeCreationEvent e) -> {
			e.put(BRAINY_ZOMBIE.get(), BrainyZombieEntity.attributes().m_22265_());
			e.put(GIANT_BRAINY_ZOMBIE.get(), GiantBrainyZombieEntity.attributes().m_22265_());
			e.put(WISP.get(), WispEntity.attributes().m_22265_());
		});
		// Both zombie types share EerieSpawning::zombie, while WISP uses EerieSpawning::wisp with
		// NO_RESTRICTIONS. FIRE_BAT is placed in this listener too, with
		// FireBatSpawning::maySpawn, while its attributes are put in the last listener of the
		// method.
		bus.addListener((SpawnPlacementRegisterEvent e) -> {
			e.register(BRAINY_ZOMBIE.get(), SpawnPlacements.Type.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EerieSpawning::zombie,
					SpawnPlacementRegisterEvent.Operation.REPLACE);
			e.register(GIANT_BRAINY_ZOMBIE.get(), SpawnPlacements.Type.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EerieSpawning::zombie,
					SpawnPlacementRegisterEvent.Operation.REPLACE);
			e.register(WISP.get(), SpawnPlacements.Type.NO_RESTRICTIONS,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EerieSpawning::wisp,
					SpawnPlacementRegisterEvent.Operation.REPLACE);
			e.register(FIRE_BAT.get(), SpawnPlacements.Type.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, FireBatSpawning::maySpawn,
					SpawnPlacementRegisterEvent.Operation.REPLACE);
		});
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(PECH.get(), PechEntity.attributes().m_22265_()));
		// Placement for PECH is on the ground and depends entirely on PechSpawning::maySpawn.
		bus.addListener((SpawnPlacementRegisterEvent e) ->
				e.register(PECH.get(), SpawnPlacements.Type.ON_GROUND,
						Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PechSpawning::maySpawn,
						SpawnPlacementRegisterEvent.Operation.REPLACE));
		// The remaining listeners give attributes only. TAINT_SPORE, TAINT_SPIDER, MIND_SPIDER and
		// THAUMIC_SLIME get no spawn placement rule in this method.
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(TAINT_SPORE.get(), TaintSporeEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(TAINT_SPIDER.get(), TaintSpiderEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(MIND_SPIDER.get(), MindSpiderEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(THAUMIC_SLIME.get(), ThaumicSlimeEntity.attributes().m_22265_()));
		bus.addListener((EntityAttributeCreationEvent e) ->
				e.put(FIRE_BAT.get(), FireBatEntity.attributes().m_22265_()));
	}
}
