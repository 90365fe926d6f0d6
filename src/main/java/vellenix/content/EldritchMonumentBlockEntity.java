/*
 * Holds the state of each monument that has a block entity: the altar's eye count, its open flag,
 * its spawner and a staged maze. Eyes arrive through insertEye, and the third and fourth eyes
 * switch the spawner to guardian mode. With four eyes, a casting wand can turn the dark aura node
 * above the altar into a portal by paying primal costs; if any step fails, the node is rolled
 * back. On the server tick() generates the staged maze, applies effects to eldritch mobs near
 * obelisks and spawns altar guards, while on the client it draws wisps. State is saved to NBT and
 * read back with range checks.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.client.EldritchWisps;
import vellenix.research.KnowledgeSavedData;

public class EldritchMonumentBlockEntity extends BlockEntity implements WandInteractable {
	/**
	 * eyes stays within 0 to 4. spawnType is 0 (clerics, then knights) or 1 (guardian). counter
	 * counts spawner ticks and is not saved.
	 */
	private int eyes, spawnType, counter;
	private boolean open, spawner, spawnedClerics;
	/**
	 * A pendingMazeWidth of 0 means that no maze is staged.
	 */
	private int pendingMazeWidth, pendingMazeHeight, pendingMazeBoss;
	private long pendingMazeSeed;

	/** Stages a maze to be generated on a later tick; the boss is derived from the seed. */
	public void deferNaturalMaze(int width, int height, long seed) {
		// The seed is cut to its low 32 bits before floorMod, so seed -1 gives boss 3 and seed 6
		// gives boss 2.
		deferNaturalMaze(width, height, seed, Math.floorMod((int) seed, 4));
	}

	public void deferNaturalMaze(int width, int height, long seed, int boss) {
		// The boss is stored as given; only reading it back from NBT folds it into 0 to 3.
		pendingMazeBoss = boss;
		pendingMazeWidth = width;
		pendingMazeHeight = height;
		pendingMazeSeed = seed;
		m_6596_();
	}

	public EldritchMonumentBlockEntity(BlockPos pos, BlockState state) {
		super(TCEldritch.MONUMENT_ENTITY.get(), pos, state);
	}

	public int eyes() { return eyes; }
	public boolean isOpen() { return open; }
	/**
	 * Unlike configureSpawner, this also sends a block update to clients.
	 */
	public void setOpen(boolean value) { open = value; sync(); }

	public void configureSpawner(boolean enabled, int type) {
		// Any type other than 1 becomes 0.
		spawner = enabled; spawnType = type == 1 ? 1 : 0; m_6596_();
	}

	public void insertEye(ItemStack stack) {
		if (!(f_58857_ instanceof ServerLevel server) || (eyes >= 4
		 || !stack.m_150930_(TCEldritch.ELDRITCH_EYE.get()))) return;
		// The check runs before the increment, so only inserting the third and fourth eye sets
		// guardian mode.
		if (eyes >= 2) configureSpawner(true, 1);
		eyes++; stack.m_41774_(1); sync();
		EldritchMazeRuntime.request(server, f_58858_);
		server.m_5594_(null, f_58858_, TCSounds.CRYSTAL.get(), SoundSource.BLOCKS, 0.2f, 1.0f);
	}

	@Override
	public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
		// Only an altar that has exactly four eyes and is not yet open, used with a casting wand,
		// qualifies.
		if (!(m_58900_().m_60734_() instanceof EldritchMonumentBlock block)
		 || block.kind() != EldritchMonumentBlock.Kind.ALTAR || eyes != 4 || open
		 || !(wand.m_41720_() instanceof CastingWandItem casting))
			return InteractionResult.PASS;
		if (!(f_58857_ instanceof ServerLevel server)
		 || !(context.m_43723_() instanceof ServerPlayer player))
			return InteractionResult.PASS;
		// The player needs the OCULUS research marker, and a missing knowledge snapshot counts as
		// not having it.
		if (KnowledgeSavedData.get(server.m_7654_()).snapshot(player.m_20148_())
		 .map(knowledge -> knowledge.researchMarkers().contains("OCULUS"))
		 .orElse(false) == false) return InteractionResult.PASS;

		BlockPos nodePos = f_58858_.m_7494_();
		// The block above must be a DARK aura node, the player must be allowed to interact at both
		// positions and use the wand upward at the node, and the maze runtime must accept the
		// request.
		if (!(server.m_7702_(nodePos) instanceof AuraNodeBlockEntity node)
		 || node.nodeType() != AuraNodeType.DARK
		 || !server.m_7966_(player, f_58858_)
		 || !server.m_7966_(player, nodePos)
		 || !player.m_36204_(nodePos, Direction.UP, wand)
		 || !EldritchMazeRuntime.request(server, f_58858_))
			return InteractionResult.PASS;
		// Each primal aspect costs 100.
		LinkedHashMap<vellenix.aspect.Aspect, Integer> costs = new LinkedHashMap<>();
		for (vellenix.aspect.Aspect aspect
		 : vellenix.aspect.TCAspects.catalog().primals()) costs.put(aspect, 100);
		// consumeForPlayer is called twice with arguments that differ only in the last flag: once
		// here, before any block changes, and once after the portal is placed.
		if (!casting.consumeForPlayer(wand, player, costs, true, true, false))
			return InteractionResult.PASS;

		// The node's state and full saved data are captured so that the finally block can restore
		// it.
		BlockState old = server.m_8055_(nodePos);
		CompoundTag saved = node.m_187480_();
		boolean committed = false;
		try {
			// A failure here leaves committed false: placing the portal, the portal entity, a
			// device block above it, this entity still being at its position, or the final
			// consumption.
			if (!server.m_7731_(nodePos, TCEldritch.PORTAL.get().m_49966_(), Block.UPDATE_CLIENTS)
			 || !(server.m_7702_(nodePos) instanceof EldritchPortalBlockEntity)
			 || !TCEldritch.isDevice(server.m_8055_(nodePos.m_7494_()).m_60734_())
			 || server.m_7702_(f_58858_) != this
			 || !casting.consumeForPlayer(wand, player, costs, true, true, true))
				return InteractionResult.PASS;
			committed = true;
			// The open flag reaches clients before the neighbour update for the portal.
			setOpen(true);
			server.m_46672_(nodePos, TCEldritch.PORTAL.get());
			server.m_5594_(null, f_58858_, TCSounds.WAND.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
			return InteractionResult.SUCCESS;
		} finally {
			if (!committed) {
				// Rollback puts back the old block, loads the saved data into the new node entity,
				// syncs it and sends a neighbour update for the old block.
				server.m_7731_(nodePos, old, Block.UPDATE_CLIENTS);
				if (server.m_7702_(nodePos) instanceof AuraNodeBlockEntity restored) {
					restored.m_142466_(saved);
					restored.sync();
				}
				server.m_46672_(nodePos, old.m_60734_());
			}
		}
	}
	/**
	 * Only the first-use hook acts, and the other wand hooks do nothing.
	 */
	@Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.empty(); }
	@Override public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {}
	@Override public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {}

	public void tick() {
		// A deferred maze is generated once the surrounding chunks are loaded.
		if (pendingMazeWidth > 0 && f_58857_ instanceof ServerLevel server
		 && server.m_46832_(f_58858_.m_7918_(-16, 0, -16),
		 f_58858_.m_7918_(16, 0, 16))) {
			// The aura node above is generated from the maze seed, and the maze is scheduled by
			// chunk coordinates: x 37 gives 2, x -1 gives -1.
			AuraNodeGeneration.createRandom(server, f_58858_.m_7494_(),
			 RandomSource.m_216335_(pendingMazeSeed), false, true, false);
			EldritchMazeRuntime.schedule(server, f_58858_.m_123341_() >> 4,
			 f_58858_.m_123343_() >> 4, pendingMazeWidth, pendingMazeHeight,
			 pendingMazeSeed, pendingMazeBoss);
			// Clearing the width stops the maze from being generated again.
			pendingMazeWidth = 0;
			m_6596_();
		}
		// Once the block is no longer a monument block, only the maze step above can run.
		if (!(m_58900_().m_60734_() instanceof EldritchMonumentBlock block)) return;
		if (block.kind() == EldritchMonumentBlock.Kind.OBELISK) {
			if (f_58857_ instanceof ServerLevel server) {
				// A zero-size box at the block's horizontal centre is inflated by 6, so it covers
				// 12 blocks on each axis.
				AABB area = new AABB(f_58858_.m_123341_() + .5, f_58858_.m_123342_(),
				 f_58858_.m_123343_() + .5, f_58858_.m_123341_() + .5,
				 f_58858_.m_123342_(), f_58858_.m_123343_() + .5).m_82400_(6.0);
				for (LivingEntity entity : server.m_6443_(LivingEntity.class, area,
				 e -> e instanceof EldritchMob)) {
					// Mobs that already have the second effect are skipped, so the two 40-tick
					// effects are applied again only after it wears off.
					if (entity.m_21023_(MobEffects.f_19605_)) continue;
					entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 0, true, true));
					entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, true, true));
				}
			} else if (f_58857_ != null && f_58857_.f_46443_) {
				AABB area = new AABB(f_58858_.m_123341_() + .5, f_58858_.m_123342_(),
				 f_58858_.m_123343_() + .5, f_58858_.m_123341_() + .5,
				 f_58858_.m_123342_(), f_58858_.m_123343_() + .5).m_82400_(6.0);
				// Each tick, every nearby eldritch mob gets a homing wisp that starts 1 to 4
				// blocks above the base.
				for (LivingEntity entity : f_58857_.m_6443_(LivingEntity.class, area,
				 e -> e instanceof EldritchMob)) EldritchWisps.homing(f_58857_,
				 f_58858_.m_123341_() + .5, f_58858_.m_123342_() + 1
				 + f_58857_.f_46441_.m_188501_() * 3,
				 f_58858_.m_123343_() + .5, entity);
			}
		} else if (block.kind() == EldritchMonumentBlock.Kind.ALTAR
		 && f_58857_ instanceof ServerLevel server && spawner
		 && counter++ >= 80 && counter % 40 == 0) {
			// The counter rises only while the spawner is on, and the comparison uses the old
			// value. The tick that takes it to 81 fails the modulo, so the first spawn comes at
			// 120, then at 160, 200 and so on.
			if (spawnType == 1) spawnGuardian(server);
			else if (!spawnedClerics) spawnClerics(server);
			else spawnGuards(server);
		}
	}

	private boolean supported(ServerLevel server, BlockPos feet) {
		BlockPos below = feet.m_7495_();
		// A spawn spot needs a sturdy upward face on the block below.
		return server.m_8055_(below).m_60783_(server, below, Direction.UP);
	}

	private boolean clear(ServerLevel server, Mob mob) {
		// The mob must not be blocked by entities or blocks, and its box must touch no liquid.
		return server.m_45784_(mob) && server.m_45786_(mob)
		 && !server.m_46855_(mob.m_20191_());
	}

	private void initialize(ServerLevel server, Mob mob, int radius) {
		mob.m_6518_(server, server.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
		mob.m_21446_(f_58858_, radius);
	}

	private void spawnClerics(ServerLevel server) {
		int successes = 0;
		// The clerics try four diagonal spots, two blocks out at altar height.
		for (int dx : new int[] { -2, 2 }) for (int dz : new int[] { -2, 2 }) {
			BlockPos feet = f_58858_.m_7918_(dx, 0, dz);
			if (!supported(server, feet)) continue;
			CultistClericEntity cleric = TCEntities.CULTIST_CLERIC.get().m_20615_(server);
			if (cleric == null) continue;
			cleric.m_6034_(feet.m_123341_() + .5, feet.m_123342_(), feet.m_123343_() + .5);
			if (!clear(server, cleric)) continue;
			cleric.m_21446_(f_58858_, 8);
			initialize(server, cleric, 8);
			if (server.m_7967_(cleric)) {
				cleric.m_21373_();
				cleric.setRitualist(true);
				successes++;
			}
		}
		// Only three or four successes mark the clerics as spawned; otherwise all four corners are
		// tried again on the next spawn tick.
		if (successes > 2) {
			spawnedClerics = true;
			m_6596_();
		}
	}

	private BlockPos wanderingPosition(ServerLevel server) {
		RandomSource random = server.f_46441_;
		// Each horizontal offset is 0 or 4 to 10 blocks either way, and the vertical one is 0 to 3
		// either way. Rolls 3 and 2 give x 7, while rolls 3 and 0 give x -7.
		int x = (4 + random.m_188503_(7)) * (random.m_188503_(3) - 1);
		int y = random.m_188503_(4) * (random.m_188503_(3) - 1);
		int z = (4 + random.m_188503_(7)) * (random.m_188503_(3) - 1);
		return f_58858_.m_7918_(x, y, z);
	}

	private void spawnGuards(ServerLevel server) {
		AABB area = new AABB(f_58858_).m_82377_(24, 16, 24);
		// When no cleric remains within 24 blocks horizontally and 16 vertically, the spawner
		// switches off for good.
		if (server.m_45976_(CultistClericEntity.class, area).isEmpty()) {
			spawner = false; m_6596_(); return;
		}
		// No knight is spawned while eight or more cultists are in the area.
		if (server.m_45976_(CultistEntity.class, area).size() >= 8) return;
		CultistKnightEntity knight = TCEntities.CULTIST_KNIGHT.get().m_20615_(server);
		BlockPos feet = wanderingPosition(server);
		if (knight == null || !supported(server, feet)) return;
		// Knights and the guardian stand on the block corner, while clerics stand on its centre.
		knight.m_6034_(feet.m_123341_(), feet.m_123342_(), feet.m_123343_());
		if (!clear(server, knight)) return;
		initialize(server, knight, 16);
		if (server.m_7967_(knight)) knight.m_21373_();
	}

	private void spawnGuardian(ServerLevel server) {
		EldritchGuardianEntity guardian = TCEntities.ELDRITCH_GUARDIAN.get().m_20615_(server);
		BlockPos feet = wanderingPosition(server);
		if (guardian == null || !supported(server, feet)) return;
		guardian.m_6034_(feet.m_123341_(), feet.m_123342_(), feet.m_123343_());
		// The guardian must pass its natural spawn rules as well as the space checks.
		if (!guardian.m_5545_(server, MobSpawnType.NATURAL) || !clear(server, guardian)) return;
		initialize(server, guardian, 16);
		if (server.m_7967_(guardian)) guardian.m_21373_();
	}

	public void sync() {
		m_6596_();
		// Only the server sends the update, with flag 2.
		if (f_58857_ != null && !f_58857_.f_46443_)
			f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
	}
	@Override protected void m_183515_(CompoundTag tag) {
		// The counter is not saved, so the spawn delay starts over after a reload.
		super.m_183515_(tag); tag.m_128344_("eyes", (byte) eyes);
		tag.m_128379_("open", open); tag.m_128379_("spawner", spawner);
		tag.m_128379_("spawnedClerics", spawnedClerics); tag.m_128344_("spawntype", (byte) spawnType);
		tag.m_128405_("PendingMazeBoss", pendingMazeBoss);
		tag.m_128405_("PendingMazeWidth", pendingMazeWidth);
		tag.m_128405_("PendingMazeHeight", pendingMazeHeight);
		tag.m_128356_("PendingMazeSeed", pendingMazeSeed);
	}
	@Override public void m_142466_(CompoundTag tag) {
		// Eyes are clamped to 0 to 4, the spawn type becomes 0 or 1, and the boss is folded into 0
		// to 3 (-1 reads as 3).
		super.m_142466_(tag); eyes = Math.max(0, Math.min(4, tag.m_128445_("eyes")));
		open = tag.m_128471_("open"); spawner = tag.m_128471_("spawner");
		spawnedClerics = tag.m_128471_("spawnedClerics"); spawnType = tag.m_128445_("spawntype") == 1 ? 1 : 0;
		pendingMazeBoss = Math.floorMod(tag.m_128451_("PendingMazeBoss"), 4);
		pendingMazeWidth = tag.m_128451_("PendingMazeWidth");
		pendingMazeHeight = tag.m_128451_("PendingMazeHeight");
		pendingMazeSeed = tag.m_128454_("PendingMazeSeed");
		// A maze outside 11 to 21 in either dimension, or one with a missing tag that reads as 0,
		// is dropped by setting the width to 0.
		if (pendingMazeWidth < 11 || pendingMazeWidth > 21
		 || pendingMazeHeight < 11 || pendingMazeHeight > 21) pendingMazeWidth = 0;
	}
	/**
	 * Clients receive every saved field, including the staged maze.
	 */
	@Override public CompoundTag m_5995_() { return m_187482_(); }
	public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
	/**
	 * The render box reaches four blocks above the block.
	 */
	@Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82363_(0, 4, 0); }
	@Override public net.minecraft.network.protocol.Packet m_58483_() { return getUpdatePacket(); }
}
