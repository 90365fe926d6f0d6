/*
 * Runs the portal each tick. The client raises an opening value up to 30 and replays a sound.
 * Every 5 ticks, the server moves players standing in the portal between the Outer Lands and the
 * overworld. A successful entry into the Outer Lands also completes the ENTEROUTER research and
 * sends the result to that player.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.config.TCConfig;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;

public class EldritchPortalBlockEntity extends BlockEntity {
	private int ticks;
	/**
	 * Starts at -1 and rises by one per client tick until it reaches 30.
	 */
	private int opening = -1;

	public EldritchPortalBlockEntity(BlockPos pos, BlockState state) {
		super(TCEldritch.PORTAL_ENTITY.get(), pos, state);
	}

	public int opening() {return opening;}

	public void tick() {
		++ticks;
		if (f_58857_ == null) return;
		if (f_58857_.f_46443_) {
			if (opening < 30) ++opening;
			// Replays the portal sound every 250 ticks.
			if (ticks % 250 == 0)
				f_58857_.m_7785_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5,
						TCSounds.EVIL_PORTAL.get(), SoundSource.BLOCKS, 1.0F, 1.0F, false);
			return;
		}
		if (!(f_58857_ instanceof ServerLevel server) || ticks % 5 != 0) return;
		// The search box is the block grown by 0.5 horizontally and 1 vertically.
		for (ServerPlayer player : server.m_45976_(ServerPlayer.class, new AABB(f_58858_).m_82377_(0.5, 1.0, 0.5))) {
			// Riders and ridden players are not transferred.
			if (player.m_20159_() || player.m_20160_()) continue;
			// The cooldown is read first, then reset to 100 on every scan. A player who stays
			// inside keeps it topped up and is not sent back; only a player whose cooldown has run
			// out is transferred.
			boolean cooling = player.m_20092_();
			player.m_287199_(100);
			if (cooling) continue;
			boolean entering = !server.m_46472_().equals(TCEldritch.OUTER_LANDS);
			ServerLevel destination = server.m_7654_().m_129880_(entering ? TCEldritch.OUTER_LANDS : Level.f_46428_);
			// Research is completed only when the transfer succeeds and the player was entering
			// the Outer Lands. A result, if there is one, is sent to that player.
			if (destination != null && EldritchPortalTravel.transfer(player, destination) && entering)
				KnowledgeSavedData.get(server.m_7654_()).update(player.m_20148_(), server.f_46441_::m_188503_,
						knowledge -> ResearchCatalogs.progression().completeTrusted(
								knowledge, "ENTEROUTER", TCConfig.SERVER.disableWarp.get()))
						.ifPresent(result -> TCNetwork.send(player, ResearchCompletionPacket.from(result)));
		}
	}

	@Override
	public AABB getRenderBoundingBox() {return new AABB(f_58858_).m_82400_(1.0);}
}
