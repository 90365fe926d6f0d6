/*
 * Game tests for frost shards in flight and for loading out-of-range saved values. The first test
 * lets three shards fly through ordinary entity ticks into stationary living targets. After a
 * delay it checks the hits, the slowness effect and the removal of the fragile shard, and one
 * shared cleanup covers both the delayed path and a failing setup. The second test feeds malformed
 * damage and frost values through tag loading and checks the clamping, the collision width and the
 * re-saved values.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FrostFlightServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void frostThreeModesNaturallyHitAndSlow(GameTestHelper test) {
        var level = test.m_177100_();
        var origin = test.m_177449_(new BlockPos(2, 14, 2));
        var forced = new ArrayList<ChunkPos>();
        // Addition binds tighter than the shift, so the range runs from chunk x >> 4 to chunk (x +
        // 20) >> 4, and likewise for z up to +6. For example, x = 37 covers chunk columns 2 and 3.
        // Only chunks whose call returned true are recorded for release.
        for (int cx = origin.m_123341_() >> 4; cx <= origin.m_123341_() + 20 >> 4; cx++)
            for (int cz = origin.m_123343_() >> 4; cz <= origin.m_123343_() + 6 >> 4; cz++)
                if (level.m_8602_(cx, cz, true)) forced.add(new ChunkPos(cx, cz));
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostFlight"));
        owner.m_20219_(Vec3.m_82512_(origin.m_6630_(10)));
        var shards = new ArrayList<FrostShardEntity>();
        var targets = new ArrayList<LivingEntity>();
        // The delayed check and the catch below both use this cleanup, because a throw during
        // setup means the delayed check never runs.
        Runnable cleanup = () -> {
            shards.forEach(Entity::m_146870_); targets.forEach(Entity::m_146870_);
            forced.forEach(chunk -> level.m_8602_(chunk.f_45578_, chunk.f_45579_, false));
        };
        try {
            // One lane per mode, side by side, so each shard only meets its own target;
            // flight and collision run through the ordinary entity tick.
            for (int mode = 0; mode < 3; mode++) {
                // The lanes start 0, 8 and 16 blocks apart, all inside the 20-block forced span.
                var p = origin.m_122030_(mode * 8);
                var cow = EntityType.f_20557_.m_20615_(level);
                cow.m_20219_(Vec3.m_82539_(p.m_122020_(3)));
                cow.m_21557_(true); cow.m_20242_(true); level.m_7967_(cow); targets.add(cow);
                // Mode 0 uses damage 3, mode 1 uses damage 1 and is fragile, and mode 2 uses
                // damage 4 with the boulder flag.
                var shard = new FrostShardEntity(level, owner, 1f, mode == 1 ? 1f : mode == 2 ? 4f : 3f,
                        2, mode == 1, mode == 2);
                // Each shard is placed 0.8 above its lane start with motion (0, 0, 1).
                shard.m_146884_(Vec3.m_82539_(p).m_82520_(0, 0.8, 0)); shard.m_20334_(0, 0, 1);
                level.m_7967_(shard); shards.add(shard);
            }
            // The check runs after 8 ticks, and the finally inside the callback runs the cleanup
            // whether the assertions pass or fail.
            test.m_177306_(8, () -> {
                try {
                    for (int mode = 0; mode < 3; mode++) {
                        var target = targets.get(mode);
                        var slow = target.m_21124_(MobEffects.f_19597_);
                        // Each target must be hurt and must carry slowness at amplifier 1, which
                        // is level II, with more than 185 ticks left.
                        test.m_246336_(target.m_21223_() < target.m_21233_() && slow != null && slow.m_19564_() == 1 && slow.m_19557_() > 185,
                                "Natural mode " + mode + " hit and slowness II");
                    }
                    test.m_246336_(shards.get(1).m_213877_(), "Natural scatter hit destroys fragile shard");
                    VelleNix.LOGGER.info("PASS frostThreeModesNaturallyHitAndSlow: three isolated natural flight lanes, real living targets");
                    test.m_177412_();
                } finally { cleanup.run(); }
            });
        } catch (RuntimeException | AssertionError failure) { cleanup.run(); throw failure; }
    }

    @GameTest(template = "wand_test_empty")
    public static void frostMalformedSavedValuesStayFiniteAndBounded(GameTestHelper test) {
        int checked = 0;
        // 8 damage values times 7 frost values give 56 combinations, the count the final log
        // reports.
        for (float damage : new float[]{Float.NaN, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, -1f, 0f, 1f, 100f, 101f})
            for (int frost : new int[]{Integer.MIN_VALUE, -1, 0, 3, 5, 6, Integer.MAX_VALUE}) {
                var tag = new CompoundTag(); tag.m_128350_("damage", damage); tag.m_128405_("frost", frost); tag.m_128379_("fragile", true);
                var loaded = new FrostShardEntity(TCEntities.FROST_SHARD.get(), test.m_177100_());
                loaded.m_7378_(tag);
                // Non-finite damage loads as 0 and finite damage is clamped to 0..100, so -1 gives
                // 0 and 101 gives 100. Frost is clamped to 0..5, so Integer.MIN_VALUE gives 0 and
                // 6 gives 5.
                float expected = Float.isFinite(damage) ? Math.max(0f, Math.min(100f, damage)) : 0f;
                test.m_246336_(loaded.damage() == expected && loaded.frost() == Math.max(0, Math.min(5, frost)),
                        "Malformed fields bounded on NBT load");
                // The upper bound of 15.15 is the width for damage 100 at 0.15 plus 0.15 per
                // point, with a small float tolerance added.
                test.m_246336_(Float.isFinite(loaded.m_20205_()) && loaded.m_20205_() >= 0.15f && loaded.m_20205_() <= 15.15001f,
                        "Collision dimensions remain finite and bounded: " + loaded.m_20205_());
                // Re-saving must write the clamped damage, not the raw value, and must keep the
                // fragile flag.
                var resave = new CompoundTag(); loaded.m_7380_(resave);
                test.m_246336_(resave.m_128471_("fragile") && resave.m_128457_("damage") == expected,
                        "Safe values persist while retaining fragile flag");
                loaded.m_146870_(); checked++;
            }
        VelleNix.LOGGER.info("PASS frostMalformedSavedValuesStayFiniteAndBounded: {} malformed damage/frost combinations", checked);
        test.m_177412_();
    }
}
