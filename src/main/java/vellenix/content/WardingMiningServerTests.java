/*
 * Drives a real server-side mining sequence against a warded stone block in each of four game
 * modes and checks that only creative mode removes it. A fake player gets a packet listener whose
 * connection collects outgoing packets into a local list. The player is placed two blocks back on
 * z facing the block, holding an item. Each mode pass rebuilds and re-protects the stone, then
 * sends start, tick, stop and abort actions through the player's game-mode handler. It then
 * compares the block entity with the one captured before mining. A final survival run on
 * unprotected stone shows that the same action path does break ordinary blocks, and the finally
 * block restores the original state and removes dropped items.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WardingMiningServerTests {
    @GameTest(template = "wand_test_empty")
    public static void wardingServerMiningActionsRejectSurvivalAndAllowCreative(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos control = new BlockPos(4, 20, 4);
        // Converts the template-relative control position into an absolute world position, which
        // every later world call uses.
        BlockPos source = test.m_177449_(control);
        // Captured so the finally block can put back whatever stood here before the test.
        BlockState previous = level.m_8055_(source);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "WardMining"));
        ArrayList<Packet<?>> packets = new ArrayList<>();
        // Constructing the listener ties it to the fake player; the anonymous connection overrides
        // send so packets are appended to the list instead of going out over a network.
        new ServerGamePacketListenerImpl(player.f_8924_, new Connection(PacketFlow.SERVERBOUND) {
            public void m_129512_(Packet<?> packet) {
                packets.add(packet);
            }
        }, player);
        // Centres the player on x, level with the block and two blocks back on z; yaw and pitch
        // zero face it toward positive z, at the block.
        player.m_7678_(source.m_123341_() + 0.5, source.m_123342_(), source.m_123343_() - 2, 0F, 0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42390_));
        // Each action carries a strictly increasing sequence number, and the pre-increment makes
        // the first one 1.
        int sequence = 0;
        try {
            for (GameType mode : List.of(GameType.SURVIVAL, GameType.ADVENTURE, GameType.SPECTATOR,
                    GameType.CREATIVE)) {
                // Survival is set first so the fixture is placed and protected under a normal mode
                // before switching to the mode under test.
                player.f_8941_.m_143473_(GameType.SURVIVAL);
                // The stone is rebuilt every pass because the creative pass removes it; flag 2
                // sends the change to clients.
                level.m_7731_(source, Blocks.f_50069_.m_49966_(), 2);
                test.m_246336_(WardedBlockEntity.protect(player, source), "Protected fixture for " + mode);
                // Kept for identity comparison, so a surviving ward must be this same block entity
                // object and not a replacement.
                BlockEntity ward = level.m_7702_(source);
                player.f_8941_.m_143473_(mode);
                player.f_8941_.m_214168_(source, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                        Direction.NORTH, level.m_151558_(), ++sequence);
                // Eighty game-mode ticks give destroy progress time to advance before the stop
                // action arrives.
                for (int tick = 0; tick < 80; tick++)
                    player.f_8941_.m_7712_();
                player.f_8941_.m_214168_(source, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK,
                        Direction.NORTH, level.m_151558_(), ++sequence);
                for (int tick = 0; tick < 10; tick++)
                    player.f_8941_.m_7712_();
                // Creative must leave air, while every other mode must leave the original ward
                // object in place.
                test.m_246336_(
                        mode == GameType.CREATIVE ? level.m_8055_(source).m_60795_()
                                : level.m_7702_(source) == ward,
                        "Actual start/stop mining honors mode: " + mode);
                // Aborting ends the destroy attempt so its state does not carry into the next
                // mode's pass.
                player.f_8941_.m_214168_(source, ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK,
                        Direction.NORTH, level.m_151558_(), ++sequence);
            }
            // Control run: the same start, tick and stop actions on stone that was never
            // protected, so a failure above points at the ward rather than the action path.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            level.m_7731_(source, Blocks.f_50069_.m_49966_(), 2);
            player.f_8941_.m_214168_(source, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                    Direction.NORTH, level.m_151558_(), ++sequence);
            for (int tick = 0; tick < 80; tick++)
                player.f_8941_.m_7712_();
            player.f_8941_.m_214168_(source, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK,
                    Direction.NORTH, level.m_151558_(), ++sequence);
            test.m_246336_(level.m_8055_(source).m_60795_(), "Same survival action path mines ordinary stone control");
            VelleNix.LOGGER.info("PASS wardingServerMiningActionsRejectSurvivalAndAllowCreative: four game modes start/stop/abort actions, gamemode ticks and ordinary survival stone control");
            test.m_177412_();
        } finally {
            level.m_7731_(source, previous, 2);
            level.m_45976_(ItemEntity.class, new AABB(source).m_82400_(3.0)).forEach(Entity::m_146870_);
        }
    }
}
