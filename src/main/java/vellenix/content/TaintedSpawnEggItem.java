/*
 * Spawn egg for a Mob type that a supplier yields on demand. m_6225_ spawns beside a clicked block
 * face, and m_7203_ spawns into a targeted LiquidBlock; both act only when f_46443_ is false and
 * both go through spawn(). spawn builds the mob, places it with a random yaw, runs m_6518_ as
 * SPAWN_EGG and adds it. It then copies any custom name and takes one item unless the player's
 * f_35937_ is set.
 */
package vellenix.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Analog to {@link net.minecraft.world.item.SpawnEggItem}.
 */
public class TaintedSpawnEggItem extends Item {
	private final Supplier<? extends EntityType<? extends Mob>> type;
	private final int secondaryColor;
	
	public TaintedSpawnEggItem(TaintedAnimalEntity.Kind kind) {
		// The supplier defers TCEntities.taintedAnimal(kind) until spawn calls it.
		this(() -> TCEntities.taintedAnimal(kind), kind.eggColor);
	}
	
	public TaintedSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int secondaryColor) {
		super(new Properties());
		this.type = type;
		this.secondaryColor = secondaryColor;
	}
	
	public int color(int layer) {
		// Layer 0 is the fixed 0xFFC0FF for every egg; any other layer gets secondaryColor.
		return layer == 0 ? 0xFFC0FF : secondaryColor;
	}
	
	@Override
	public InteractionResult m_6225_(UseOnContext ctx) {
		if (ctx.m_43725_().f_46443_) {
			return InteractionResult.SUCCESS;
		} else {
			// The spawn point is the block next to the clicked face, centred in x and z. y is
			// raised by 0.5 only when the top face of a FenceBlock was clicked.
			BlockPos placePos = ctx.m_8083_().m_121945_(ctx.m_43719_());
			// spawn on top of a fence
			double fenceAdjustment = ctx.m_43719_() == Direction.UP
				&& ctx.m_43725_().m_8055_(ctx.m_8083_()).m_60734_() instanceof FenceBlock
				? 0.5 : 0;
			spawn((ServerLevel) ctx.m_43725_(), ctx.m_43723_(), ctx.m_43722_(),
				placePos.m_123341_() + 0.5, placePos.m_123342_() + fenceAdjustment, placePos.m_123343_() + 0.5
			);
			// CONSUME is returned whether or not spawn succeeded.
			return InteractionResult.CONSUME;
		}
	}
	
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack held = player.m_21120_(hand);
		
		if (level.f_46443_) {
			return InteractionResultHolder.m_19098_(held);
		} else {
			// SOURCE_ONLY lets the ray stop on fluid sources, which the LiquidBlock check below
			// needs. A ray that hits no block returns pass.
			BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
			if (hit.m_6662_() != HitResult.Type.BLOCK) {
				return InteractionResultHolder.m_19098_(held);
			}
			BlockPos pos = hit.m_82425_();
			
			if (!level.m_7966_(player, pos)
				|| !player.m_36204_(pos, hit.m_82434_(), held)
			) {
				return InteractionResultHolder.m_19100_(held);
			}
			if (!(level.m_8055_(pos).m_60734_() instanceof LiquidBlock)) {
				return InteractionResultHolder.m_19098_(held);
			}
			
			// Unlike m_6225_, this uses the block's integer corner without 0.5 centring.
			return spawn((ServerLevel) level, player, held, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
				? InteractionResultHolder.m_19096_(held)
				: InteractionResultHolder.m_19100_(held);
		}
	}
	
	private boolean spawn(ServerLevel level, Player player, ItemStack stack, double x, double y, double z) {
		Mob mob = type.get().m_20615_(level);
		if (mob == null) {
			return false;
		}
		// The yaw is one draw times 360, passed through Mth.m_14177_. It is copied to f_20885_ and
		// f_20883_ so all three angles agree.
		float yaw = Mth.m_14177_(level.f_46441_.m_188501_() * 360);
		mob.m_7678_(x, y, z, yaw, 0);
		mob.f_20885_ = yaw; mob.f_20883_ = yaw;
		
		mob.m_6518_(
			level, level.m_6436_(mob.m_20183_()),
			MobSpawnType.SPAWN_EGG, null, null
		);
		// m_6518_ runs before the mob is added. If m_7967_ rejects the mob, the stack is left
		// untouched.
		if (!level.m_7967_(mob)) {
			return false;
		}
		mob.m_8032_();
		
		if (stack.m_41788_()) {
			mob.m_6593_(stack.m_41786_());
		}
		
		// A null player always costs one item.
		if (player == null || !player.m_150110_().f_35937_) {
			stack.m_41774_(1);
		}
		return true;
	}
}
