/*
 * Defines one block class whose Kind decides its behaviour. Every kind except SEGMENT carries an
 * EldritchMonumentBlockEntity that is ticked on both sides, and an altar hands eye insertion to
 * that entity. When a monument block is replaced on the server by a different block, a
 * breadth-first sweep removes the connected monument blocks around it. A per-level guard set keeps
 * the removals made by that sweep from starting another sweep.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class EldritchMonumentBlock extends BaseEntityBlock {
	private final Kind kind;

	public EldritchMonumentBlock(Kind kind) {
		super(BlockBehaviour.Properties.m_284310_().m_60913_(50.0F, 20000.0F).m_60918_(SoundType.f_56742_)
			.m_60955_().m_60953_(state -> 8).m_60922_((state, world, pos, type) -> false));
		this.kind = kind;
	}

	public Kind kind() { return kind; }
	@Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
	@Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		// SEGMENT blocks get no block entity, so they never tick or hold eyes.
		return kind == Kind.SEGMENT ? null : new EldritchMonumentBlockEntity(pos, state);
	}
	@Override
	public <T extends BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> m_142354_(Level level,
	 BlockState state, BlockEntityType<T> type) {
		// A ticker is returned only when the requested type is the monument entity type, and
		// tick() then splits its own work by side.
		return m_152132_(type, TCEldritch.MONUMENT_ENTITY.get(), (world, pos, current, entity) -> entity.tick());
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
	 BlockHitResult hit) {
		// Only a player who is not sneaking and holds an eldritch eye at an altar with fewer than
		// four eyes is handled here; anything else passes.
		if (kind == Kind.ALTAR && !player.m_6144_() && player.m_21120_(hand).m_150930_(TCEldritch.ELDRITCH_EYE.get())
		 && level.m_7702_(pos) instanceof EldritchMonumentBlockEntity altar
		 && altar.eyes() < 4) {
			// The client changes nothing and insertEye checks the count and the item again, so the
			// server decides alone.
			if (!level.f_46443_) altar.insertEye(player.m_21120_(hand));
			return InteractionResult.m_19078_(level.f_46443_);
		}
		return InteractionResult.PASS;
	}

	/**
	 * Levels currently dismantling a monument, so the removals it triggers
	 * do not start another dismantling pass.
	 */
	private static final Set<Level> DISMANTLING =
	 Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement,
	 boolean moving) {
		super.m_6810_(state, level, pos, replacement, moving);
		// The method returns when the replacement is the same block, when it runs on the client,
		// or when this level is already sweeping; add() both tests the guard and claims it.
		if (state.m_60713_(replacement.m_60734_())
		 || level.f_46443_ || !DISMANTLING.add(level)) return;
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		// Positions are made immutable before they are queued, because the box iterator reuses one
		// mutable position.
		pending.add(pos.m_7949_());
		try {
			while (!pending.isEmpty()) {
				BlockPos origin = pending.removeFirst();
				// Each origin scans a 7x5x7 box, for example origin (0,64,0) covers x and z from
				// -3 to 3 and y from 62 to 66.
				for (BlockPos neighbor : BlockPos.m_121940_(
				 origin.m_7918_(-3, -2, -3), origin.m_7918_(3, 2, 3))) {
					if (!(level.m_8055_(neighbor).m_60734_() instanceof
					 EldritchMonumentBlock)) continue;
					BlockPos next = neighbor.m_7949_();
					// A position is queued only if its removal succeeds, and after that it is no
					// longer a monument block, so it cannot be queued twice.
					if (level.m_7471_(next, false)) pending.addLast(next);
				}
				// Every processed origin, the first one included, gets a strength 1 explosion at
				// its block centre with interaction NONE.
				level.m_254849_(null, origin.m_123341_() + 0.5,
				 origin.m_123342_() + 0.5, origin.m_123343_() + 0.5, 1.0f,
				 Level.ExplosionInteraction.NONE);
			}
		} finally {
			// The guard is released even when a removal throws, so later breaks in this level can
			// sweep again.
			DISMANTLING.remove(level);
		}
	}

	/**
	 * ALTAR takes eyes and spawns mobs, OBELISK affects nearby eldritch mobs, SEGMENT has no
	 * entity, and CAP has an entity with no kind-specific tick.
	 */
	public enum Kind { ALTAR, OBELISK, SEGMENT, CAP }
}
