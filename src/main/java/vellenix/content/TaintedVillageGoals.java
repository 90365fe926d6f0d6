/*
 * Village behaviours for tainted mobs and iron golems. reportAttack records, per server level, who
 * attacked a mob that has a home; each record expires 300 past m_46467_(). nearestAggressor reads
 * those records so Defend can target the closest attacker. updateHome periodically centres a mob's
 * home on nearby PoiTypes.f_218060_ points. Shelter and DoorRestriction act on those points while
 * m_46461_() is false.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * Helper class for village-related behaviors: golems defending against reported attackers,
 * updating "home" regions and sheltering at night.
 */
class TaintedVillageGoals {
	private TaintedVillageGoals() {}
	
	/**
	 * One threat: the victim's home, the attacker's UUID and the m_46467_() value after which the
	 * record is dropped.
	 */
	private record Aggressor(BlockPos center, UUID entity, long expires) {}
	
	// use weak references so I don't need to clean this up
	private static final Map<ServerLevel, List<Aggressor>> threats = new WeakHashMap<>();
	
	static void reportAttack(TaintedAnimalEntity mob, LivingEntity attacker) {
		if (!(mob.m_9236_() instanceof ServerLevel level)
			|| attacker == null || !mob.m_21536_()
		) {
			return;
		}
		
		List<Aggressor> list = threats.computeIfAbsent(level, l -> new ArrayList<>());
		// Removing any entry with the same attacker and home first keeps one entry per pair, so a
		// repeat attack only moves the expiry to 300 past now.
		list.removeIf(e -> e.entity().equals(attacker.m_20148_())
			&& e.center().equals(mob.m_21534_()));
		list.add(new Aggressor(mob.m_21534_(), attacker.m_20148_(), level.m_46467_() + 300));
	}
	
	static LivingEntity nearestAggressor(IronGolem golem) {
		if (golem.m_9236_() instanceof ServerLevel level) {
			List<Aggressor> list = threats.get(level);
			if (list == null) return null;
			// Pruning drops expired records and attackers that m_8791_ no longer yields as a
			// living entity with m_6084_() true. This keeps the cast in map from failing.
			list.removeIf(agg -> agg.expires() < level.m_46467_()
				|| !(level.m_8791_(agg.entity()) instanceof LivingEntity living) || !living.m_6084_());
			// Keeps threats whose home is within 32 of the golem and whose attacker m_6779_
			// accepts, then takes the smallest m_20280_.
			return list.stream()
				.filter(agg -> agg.center().m_203195_(golem.m_20182_(), 32))
				.map(agg -> (LivingEntity) level.m_8791_(agg.entity()))
				.filter(golem::m_6779_)
				.min(Comparator.comparingDouble(golem::m_20280_))
				.orElse(null);
		}
		return null;
	}
	
	static class Defend extends TargetGoal {
		private final IronGolem golem;
		private LivingEntity attacker;
		
		Defend(IronGolem golem) {
			super(golem, false);
			this.golem = golem;
		}
		
		@Override
		public boolean m_8036_() {
			// The attacker found here is reused by m_8056_ to set the golem's target.
			attacker = nearestAggressor(golem);
			return attacker != null;
		}
		
		@Override
		public void m_8056_() {
			golem.m_6710_(attacker);
			super.m_8056_();
		}
	}
	
	// could be considered expensive, so this only happens sometimes
	private static final String NEXT_CHECK = "tc4VillageCheck";
	static void updateHome(TaintedAnimalEntity mob) {
		CompoundTag data = mob.getPersistentData();
		// Countdown kept in persistent data. Stored 70 makes the next 69 calls only decrement, and
		// the 70th call runs the search. The reset, 70 plus m_188503_(50), comes before the
		// ServerLevel check.
		int next = data.m_128451_(NEXT_CHECK) - 1;
		if (next > 0) {
			data.m_128405_(NEXT_CHECK, next);
			return;
		}
		data.m_128405_(NEXT_CHECK, 70 + mob.m_217043_().m_188503_(50));
		
		if (!(mob.m_9236_() instanceof ServerLevel level)) return;
		
		Optional<BlockPos> home = level.m_8904_().m_27192_(p -> p.m_203565_(PoiTypes.f_218060_),
			mob.m_20183_(), 32, PoiManager.Occupancy.ANY);
		
		if (home.isEmpty()) {
			// With no home point within 32, m_147271_ clears the restriction.
			mob.m_147271_();
			return;
		}
		
		List<BlockPos> homes = level.m_8904_()
			.m_27181_(p -> p.m_203565_(PoiTypes.f_218060_), home.get(), 32, PoiManager.Occupancy.ANY)
			.map(PoiRecord::m_27257_).toList();
		
		// The sums use long, and the integer division truncates. The centre is the mean of all
		// points found around the first home.
		long x = 0, y = 0, z = 0;
		for (BlockPos pos : homes) {
			x += pos.m_123341_();
			y += pos.m_123342_();
			z += pos.m_123343_();
		}
		BlockPos center = new BlockPos((int) (x / homes.size()), (int) (y / homes.size()), (int) (z / homes.size()));
		// radius is at least 32 and grows to the farthest point plus 1. The restriction takes 60%
		// of it, truncated: 32 gives 19, and a point 40 away gives 41 and then 24.
		double radius = 32f;
		for (BlockPos pos : homes) {
			radius = Math.max(radius, Math.sqrt(pos.m_123331_(center)) + 1);
		}
		
		mob.m_21446_(center, (int) (radius * 0.6));
	}
	
	static class Shelter extends Goal {
		private final TaintedAnimalEntity mob;
		private BlockPos target;
		
		Shelter(TaintedAnimalEntity mob) {
			this.mob = mob;
			m_7021_(EnumSet.of(Flag.MOVE));
		}
		
		@Override
		public boolean m_8036_() {
			// Starts only on a ServerLevel with f_223549_ set, never while m_46461_ is true and
			// m_46471_ is false, and only when the m_188503_(50) draw is 0.
			if (!(mob.m_9236_() instanceof ServerLevel level)
				|| (level.m_46461_() && !level.m_46471_())
				|| mob.m_217043_().m_188503_(50) > 0
				|| !level.m_6042_().f_223549_()
			) {
				return false;
			}
			
			// find the home first
			target = level.m_8904_().m_27192_(p -> p.m_203565_(PoiTypes.f_218060_), mob.m_20183_(),
				32, PoiManager.Occupancy.ANY).orElse(null);
			// Standing within 2 of the nearest point means there is nothing to walk to.
			return target != null && !target.m_203195_(mob.m_20182_(), 2);
		}
		
		@Override
		public void m_8056_() {
			mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 1);
		}
		
		@Override
		public boolean m_8045_() {
			return !mob.m_21573_().m_26571_();
		}
	}
	
	static class DoorRestriction extends Goal {
		private final TaintedAnimalEntity mob;
		
		DoorRestriction(TaintedAnimalEntity mob) {
			this.mob = mob;
		}
		
		@Override
		public boolean m_8036_() {
			// Active while m_46461_ is false and the mob is within 2 of its home. m_26477_ is
			// switched off at start and back on at stop, so the mob's navigation must be a
			// GroundPathNavigation.
			return !mob.m_9236_().m_46461_() && mob.m_21536_()
				&& mob.m_21534_().m_203195_(mob.m_20182_(), 2);
		}
		
		@Override
		public void m_8056_() {
			((GroundPathNavigation) mob.m_21573_()).m_26477_(false);
		}
		
		@Override
		public void m_8041_() {
			((GroundPathNavigation) mob.m_21573_()).m_26477_(true);
		}
	}
}
