/*
 * Checks on a live server that a warded stone block resists hardness, wither, spawn, explosion and
 * piston effects while ordinary blocks beside it are affected. It snapshots a 13-block cube around
 * the source, clears it to air, protects one stone, and runs the guard checks with the
 * warded-stone config on and off. It then sets off an explosion and places an east-facing piston
 * powered by a redstone block. Callbacks scheduled at ticks 10 and 20 check that the piston stays
 * retracted against the ward, then extends against plain stone. One cleanup routine restores
 * config, blocks and drops, and every success or failure path runs it.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class WardingProtectionServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void wardingSurvivesExplosionAndPoweredPistonWithMovableControl(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos control = new BlockPos(4, 20, 4);
        BlockPos source = test.m_177449_(control);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "WardProtect"));
        // Insertion order is kept so restoration replays positions in the order they were
        // captured.
        LinkedHashMap<BlockPos, BlockState> previous = new LinkedHashMap<>();
        BlockPos.m_121940_(source.m_7918_(-6, -6, -6), source.m_7918_(6, 6, 6))
            .forEach(p -> previous.put(p.m_7949_(), level.m_8055_(p)));
        ForgeConfigSpec.BooleanValue setting = TCConfig.SERVER.wardedStone;
        // Saved so cleanup can reset the shared server config value that this test changes.
        boolean old = setting.get();
        // Shared by the outer catch and both scheduled callbacks, so each exit restores config,
        // blocks and drops through the same steps.
        Runnable cleanup = () -> {
            setting.set(old);
            previous.forEach((p, state) -> level.m_7731_(p, state, 2));
            level.m_45976_(ItemEntity.class, new AABB(source).m_82400_(8.0)).forEach(Entity::m_146870_);
        };
        try {
            // Clears the whole cube so surrounding terrain cannot shield the blast or obstruct the
            // piston.
            previous.keySet().forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
            level.m_7731_(source, Blocks.f_50069_.m_49966_(), 2);
            test.m_246336_(WardedBlockEntity.protect(player, source), "Protected fixture created");
            WardedBlockEntity ward = (WardedBlockEntity) level.m_7702_(source);
            BlockState state = ward.m_58900_();
            // Both config values are tried, showing the guards do not depend on the setting.
            for (boolean enabled : new boolean[]{true, false}) {
                setting.set(enabled);
                // Zero destroy progress per tick means the player can never break the block.
                test.m_246336_(state.m_60625_(player, level, source) == 0F,
                    "Legacy proxy remains unbreakable even when research is disabled");
                test.m_246336_(!state.canEntityDestroy(level, source, EntityType.f_20496_.m_20615_(level)),
                    "Wither destruction hook is denied");
                test.m_246336_(!state.m_60643_(level, source, EntityType.f_20501_), "Creature spawning denied");
            }
            // Glass two blocks east is the control that must be destroyed by the nearby blast.
            BlockPos glass = source.m_122030_(2);
            level.m_7731_(glass, Blocks.f_50058_.m_49966_(), 2);
            // Power 4 centred one block east of the source, between ward and glass, with block
            // interaction so terrain is damaged.
            level.m_255391_(null, source.m_123341_() + 1.5, source.m_123342_() + 0.5, source.m_123343_() + 0.5,
                4F, false, Level.ExplosionInteraction.BLOCK);
            test.m_246336_(level.m_7702_(source) == ward && ward.ownedBy(player),
                "Real terrain explosion preserves ward and owner");
            test.m_246336_(level.m_8055_(glass).m_60795_(), "Explosion destroys nearby ordinary control");
            // The piston sits one block west facing east into the ward, and the redstone block
            // further west powers it; flag 3 lets placement notify neighbours so the piston
            // reacts.
            BlockPos piston = source.m_122024_();
            level.m_7731_(piston, Blocks.f_50039_.m_49966_().m_61124_(PistonBaseBlock.f_52588_, Direction.EAST),
                3);
            level.m_7731_(piston.m_122024_(), Blocks.f_50330_.m_49966_(), 3);
            // At tick 10 the piston has had world ticks to try extending. The ward is then swapped
            // for plain stone, and a neighbour change is sent so the piston rechecks its power.
            test.m_177127_(10L, () -> {
                try {
                    test.m_246336_(level.m_7702_(source) == ward
                        && !level.m_8055_(piston).m_61143_(PistonBaseBlock.f_60153_),
                        "Powered piston cannot move ward during world ticks");
                    level.m_46597_(source, Blocks.f_50069_.m_49966_());
                    level.m_46586_(piston, Blocks.f_50069_, source);
                } catch (Throwable failure) {
                    cleanup.run();
                    throw failure;
                }
            });
            // By tick 20 the piston must be extended and the stone pushed one block east of the
            // source.
            test.m_177127_(20L, () -> {
                try {
                    test.m_246336_(level.m_8055_(piston).m_61143_(PistonBaseBlock.f_60153_)
                        && level.m_8055_(source.m_122029_()).m_60713_(Blocks.f_50069_),
                        "Same powered piston moves ordinary replacement control");
                    VelleNix.LOGGER.info("PASS wardingSurvivesExplosionAndPoweredPistonWithMovableControl: real explosion/control, powered piston world ticks/control, hardness/entity/spawn guards in both config modes");
                    test.m_177412_();
                } finally {
                    cleanup.run();
                }
            });
        } catch (Throwable failure) {
            cleanup.run();
            throw failure;
        }
    }
}
