/*
 * Cancels block placement by survival players in the maze dimension when the target cell is a
 * boss-room quarter and a boss entity lies within a 64-block cube centred on the position.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class EldritchPlacementProtection {
	private EldritchPlacementProtection() {}

	@SubscribeEvent
	public static void placed(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)
				|| !EldritchMazeSavedData.isMazeDimension(level.m_46472_())
				|| !(event.getEntity() instanceof Player player)
				|| player.m_150110_().f_35937_) return;
		BlockPos pos = event.getPos();
		// Shifting by 4 turns block coordinates into the chunk-sized cell coordinates that the
		// saved maze data indexes.
		Optional<EldritchMazeLayout.Cell> cell = EldritchMazeSavedData.get(level).cell(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
		// Only the boss-room quarters restrict placement.
		if (cell.isEmpty() || cell.get().feature() < 2 || cell.get().feature() > 5) return;
		// The box reaches 32 blocks each way on every axis, so a boss 31 blocks off on both x and
		// z still counts.
		AABB area = new AABB(pos.m_123341_() - 32, pos.m_123342_() - 32, pos.m_123343_() - 32,
				pos.m_123341_() + 32, pos.m_123342_() + 32, pos.m_123343_() + 32);
		if (!level.m_45976_(ThaumcraftBossEntity.class, area).isEmpty())
			event.setCanceled(true);
	}
}
