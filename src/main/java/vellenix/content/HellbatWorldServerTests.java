/*
 * Game tests that run fire bats in a live server level and check the results after real ticks. The
 * first test forces the chunks around the arena and, at tick 20, clears two arenas 20 blocks apart
 * with a glass block near the second. It then spawns one iron golem target and one bat in each
 * arena. At tick 28 it checks the bite, the heal, the owner's regeneration, the explosion, and
 * that the glass and the floors survived. The second test saves a summoned bat to NBT and loads it
 * into a new bat. It checks that owner and target do not survive the round trip and that the
 * loaded bat later dies with no target. Both tests discard entities, restore blocks and release
 * chunks in a finally block, so cleanup also runs when an assertion throws.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class HellbatWorldServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void hellbatWorldTicksBiteHealAndExplodeWithoutBreakingTerrain(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos anchor = helper.m_177449_(new BlockPos(5, 20, 5));
        ArrayList<ChunkPos> forced = new ArrayList<>();
        // The x range runs from anchor-4 to anchor+24, which covers both arenas (origins 0 and 20,
        // each ±4) and the glass at +22. The >>4 shift turns block coordinates into chunk
        // coordinates, so anchor x 37 gives chunks 33>>4=2 through 61>>4=3. Only chunks for which
        // the call returns true are recorded, so cleanup releases only those.
        for (int chunkX = (anchor.m_123341_() - 4) >> 4; chunkX <= (anchor.m_123341_() + 24) >> 4; ++chunkX)
            for (int chunkZ = (anchor.m_123343_() - 4) >> 4; chunkZ <= (anchor.m_123343_() + 4) >> 4; ++chunkZ)
                if (level.m_8602_(chunkX, chunkZ, true)) forced.add(new ChunkPos(chunkX, chunkZ));

        // A fake player with a random UUID owns both bats; the regeneration assertion later reads
        // its effects.
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatWorld"));
        owner.m_20219_(Vec3.m_82512_(anchor.m_6630_(12)));
        IronGolem vampireTarget = EntityType.f_20460_.m_20615_(level);
        IronGolem bombTarget = EntityType.f_20460_.m_20615_(level);
        FireBatEntity vampire = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
        FireBatEntity bomb = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
        // Holds each touched position's state from before the arena was built, so the finally
        // block can put the terrain back.
        HashMap<BlockPos, BlockState> previous = new HashMap<>();

        // The arena is built and the entities are added at tick 20, not immediately, so they only
        // start ticking from that point.
        helper.m_177306_(20, () -> {
            for (int origin : new int[]{0, 20})
                for (BlockPos pos : BlockPos.m_121940_(anchor.m_7918_(origin - 4, 0, -4), anchor.m_7918_(origin + 4, 4, 4))) {
                    // Keys are copied with m_7949_ because the positions handed out by the
                    // iteration may be reused between steps.
                    previous.put(pos.m_7949_(), level.m_8055_(pos));
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            // A full stone floor one block below each arena gives a surface that the later ground
            // check can test block by block.
            for (int origin : new int[]{0, 20})
                for (BlockPos pos : BlockPos.m_121940_(anchor.m_7918_(origin - 4, -1, -4), anchor.m_7918_(origin + 4, -1, 4))) {
                    previous.put(pos.m_7949_(), level.m_8055_(pos));
                    level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
                }
            BlockPos glassPos = anchor.m_7918_(22, 0, 0);
            // The glass position (22,0,0) lies inside the second arena's box (x 16..24, y 0..4, z
            // -4..4), so it is already recorded. putIfAbsent keeps that original state instead of
            // the air just placed there.
            previous.putIfAbsent(glassPos, level.m_8055_(glassPos));
            level.m_7731_(glassPos, Blocks.f_50058_.m_49966_(), 2);
            vampireTarget.m_20219_(Vec3.m_82539_(anchor.m_122029_()));
            bombTarget.m_20219_(Vec3.m_82539_(anchor.m_122030_(21)));
            vampireTarget.m_21557_(true); bombTarget.m_21557_(true);
            level.m_7967_(vampireTarget); level.m_7967_(bombTarget);
            // The two summon calls differ in every argument after the target. The assertions
            // expect the first setup to bite and heal and the second to explode.
            vampire.summon(owner, vampireTarget, 0, false, true, true);
            // Starting health of 3 makes the later check for exactly 4.0 prove that one bite
            // healed one point.
            vampire.m_21153_(3.0F);
            vampire.m_20219_(Vec3.m_82539_(anchor));
            level.m_7967_(vampire);
            bomb.summon(owner, bombTarget, 2, true, false, false);
            bomb.m_20219_(Vec3.m_82539_(anchor.m_122030_(20)));
            level.m_7967_(bomb);
        });

        // The checks run 8 ticks after spawning, so the bats have had that many world ticks to
        // act.
        helper.m_177306_(28, () -> {
            try {
                // The target must have lost exactly 3 health, so an iron golem at 100 must read
                // 97. The tick count must be positive so the bat has actually ticked.
                helper.m_246336_(vampire.f_19797_ > 0 && !vampire.m_213877_()
                        && vampireTarget.m_21223_() == vampireTarget.m_21233_() - 3.0F,
                    "World AI performs devil-vampire bite using actual damage");
                helper.m_246336_(vampire.m_21223_() == 4.0F,
                    "Natural vampire attack heals one health");
                MobEffectInstance regeneration = owner.m_21124_(MobEffects.f_19605_);
                helper.m_246336_(regeneration != null && regeneration.m_19564_() == 1
                        && regeneration.m_19557_() > 0,
                    "Natural attack grants owner regeneration");
                // The failure message includes removal, ticks, both positions, health and chunk
                // ticking state, so a failing run shows why the explosion did not land.
                helper.m_246336_(bomb.m_213877_() && bombTarget.m_21223_() < bombTarget.m_21233_(),
                    "World AI triggers real explosion and hurts actual nearby golem: removed="
                        + bomb.m_213877_() + ", ticks=" + bomb.f_19797_ + ", bomb=" + bomb.m_20182_()
                        + ", target=" + bombTarget.m_20182_() + ", health=" + bombTarget.m_21223_()
                        + "/" + bombTarget.m_21233_()
                        + ", ticking=" + level.m_143340_(bomb.m_20183_()));
                helper.m_246336_(level.m_8055_(anchor.m_7918_(22, 0, 0)).m_60713_(Blocks.f_50058_),
                    "Actual explosion preserves nearby glass");
                // Every floor block of both arenas must still be stone, so the explosion must not
                // have broken terrain.
                for (int origin : new int[]{0, 20})
                    for (BlockPos pos : BlockPos.m_121940_(anchor.m_7918_(origin - 4, -1, -4), anchor.m_7918_(origin + 4, -1, 4)))
                        helper.m_246336_(level.m_8055_(pos).m_60713_(Blocks.f_50069_), "Explosion preserves ground");
                VelleNix.LOGGER.info("PASS hellbatWorldTicksBiteHealAndExplodeWithoutBreakingTerrain: natural AI, real bite/regeneration/explosion and terrain preservation");
                // Success is reported only after all assertions above pass, because a failing one
                // throws first.
                helper.m_177412_();
            } finally {
                // Entities are discarded and blocks restored before the chunks are released, so
                // the block writes land while the chunks are still forced.
                vampire.m_146870_(); bomb.m_146870_(); vampireTarget.m_146870_(); bombTarget.m_146870_(); owner.m_21219_();
                previous.forEach((pos, state) -> level.m_7731_(pos, state, 2));
                forced.forEach(chunk -> level.m_8602_(chunk.f_45578_, chunk.f_45579_, false));
            }
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void hellbatReloadLosesOwnerAndTargetAndExpiresNaturally(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos anchor = helper.m_177449_(new BlockPos(5, 20, 5));
        Vec3 origin = Vec3.m_82512_(anchor);
        // Only the anchor's own chunk is forced. The returned flag is kept so that only a chunk
        // this test forced is released.
        int chunkX = anchor.m_123341_() >> 4, chunkZ = anchor.m_123343_() >> 4;
        boolean forced = level.m_8602_(chunkX, chunkZ, true);
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatReload"));
        owner.m_20219_(origin.m_82520_(0.0, 10.0, 0.0));
        Cow target = EntityType.f_20557_.m_20615_(level);
        target.m_20219_(origin.m_82520_(1.0, 0.0, 0.0));
        FireBatEntity original = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
        original.summon(owner, target, 2, false, true, true);
        original.m_20219_(origin);
        CompoundTag tag = new CompoundTag();
        // Saves the summoned bat into tag; the new bat below is loaded only from this tag.
        original.m_20240_(tag);

        FireBatEntity restored = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
        restored.m_20258_(tag);
        // The target is not part of the saved data, so the loaded bat starts with none.
        helper.m_246336_(restored.m_5448_() == null, "Newly loaded bat has no persisted target");
        // The target is set by hand and the server AI step is called directly. This isolates the
        // owner check: the bat heals from 3 to 4, yet no regeneration reaches the player, because
        // the owner was not restored.
        restored.m_6710_(target);
        restored.m_21153_(3.0F);
        restored.m_8024_();
        helper.m_246336_(restored.m_21223_() == 4.0F && !owner.m_21023_(MobEffects.f_19605_),
            "Loaded vampire heals itself but does not retain owner");
        // Clearing the target and resetting health to 5 means the bat enters the world targetless.
        // Between ticks 20 and 75 it must die on its own.
        restored.m_6710_(null);
        restored.m_21153_(5.0F);

        helper.m_177306_(20, () -> { restored.m_20219_(origin); level.m_7967_(restored); });
        helper.m_177306_(75, () -> {
            try {
                helper.m_246336_(!restored.m_6084_(), "Targetless summoned bat dies through natural world damage/immunity ticks");
                VelleNix.LOGGER.info("PASS hellbatReloadLosesOwnerAndTargetAndExpiresNaturally: NBT owner/target loss and natural summoned expiry");
                helper.m_177412_();
            } finally {
                restored.m_146870_(); original.m_146870_(); target.m_146870_(); owner.m_21219_();
                // The chunk is released only if this test was the one that forced it.
                if (forced) level.m_8602_(chunkX, chunkZ, false);
            }
        });
    }
}
