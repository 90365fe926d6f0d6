/*
 * Game tests for the frost focus that run each casting mode and check the resulting shards, then
 * drive a shard's impact handler and its save, load and spawn-payload paths directly. The first
 * test builds a focus stack for each mode and potency, attaches it to a fresh wand and casts it
 * once from a fake player. It then compares the shard count, damage, caster and width, the drain
 * of each primal and the focus cooldown against fixed expected values. The second test places a
 * block, hits the shard on each of the six faces, and then round-trips a shard through a compound
 * tag and a byte buffer. Both tests undo their world changes in finally blocks.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FrostAuditServerTests {
    @GameTest(template = "wand_test_empty")
    public static void frostThreeModesConserveLegacyCostsAndParameters(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 10, 3));
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostModes"));
        owner.m_20219_(Vec3.m_82512_(pos));
        var chunk = owner.m_146902_();
        // The returned flag is kept so that the finally block issues the release call only when
        // this call returned true.
        var forcedChunk = level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        var focus = TCItems.FROST_FOCUS.get();
        var wand = TCItems.CASTING_WAND.get();
        try {
            // Six casts in all: modes 0, 1 and 2, each with frost 0 and 2. Mode 1 adds the slot-3
            // scatter upgrade, mode 2 the slot-3 boulder upgrade, and mode 0 has neither.
            for (int mode = 0; mode < 3; mode++) {
                for (int frost : new int[]{0, 2}) {
                    var stack = new ItemStack(focus);
                    focus.applyUpgrade(stack, FocusUpgrade.ALCHEMISTS_FROST, 1);
                    if (frost > 0) {
                        // The two potency upgrades in slots 2 and 4 go with frost 2 in the
                        // expected values below, yet every shard is still expected to report frost
                        // 1.
                        focus.applyUpgrade(stack, FocusUpgrade.POTENCY, 2);
                        focus.applyUpgrade(stack, FocusUpgrade.POTENCY, 4);
                    }
                    if (mode > 0) {
                        focus.applyUpgrade(stack, mode == 1 ? FocusUpgrade.SCATTERSHOT : FocusUpgrade.ICE_BOULDER, 3);
                    }
                    // Worked values: mode 1 expects 5 or 9 shards of damage 1, mode 2 one shard of
                    // damage 4 or 8, and mode 0 one shard of damage 3 or 6.
                    var expectedShards = mode == 1 ? 5 + frost * 2 : 1;
                    var expectedDamage = mode == 1 ? 1f : mode == 2 ? 4f + frost * 2 : 3f + frost * 1.5f;

                    var rod = wand.create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
                    WandFocusItem.attach(rod, stack);
                    owner.m_21008_(InteractionHand.MAIN_HAND, rod);
                    // The snapshot is taken before the cast, so the vis difference for each primal
                    // below measures what this one cast drained.
                    var before = rod.m_41777_();
                    // Clearing first stops a cooldown left by the previous iteration from blocking
                    // this cast.
                    WandCooldowns.clear(owner);
                    rod.m_41682_(level, owner, InteractionHand.MAIN_HAND);
                    // Shards are gathered from the owner's box grown by 5, so leftovers from
                    // earlier iterations would be counted too. That is why each shard is removed
                    // after its checks.
                    var shards = level.m_45976_(FrostShardEntity.class, owner.m_20191_().m_82400_(5));
                    test.m_246336_(shards.size() == expectedShards, "Actual wand mode count");
                    for (var shard : shards) {
                        test.m_246336_(shard.damage() == expectedDamage && shard.frost() == 1 && shard.m_19749_() == owner,
                                "Actual damage, frost upgrade and caster");
                        // Width must be 0.15 plus 0.15 per damage point: damage 1 gives 0.3 and
                        // damage 8 gives 1.35.
                        test.m_246336_(Math.abs(shard.m_20205_() - (0.15f + expectedDamage * 0.15f)) < 1e-5,
                                "Damage controls collision size");
                        shard.m_146870_();
                    }
                    for (var aspect : TCAspects.catalog().primals()) {
                        // Every cast, in every mode and at every potency, must drain 5 aqua, 2
                        // ignis and 2 perditio and leave every other primal unchanged.
                        var cost = switch (aspect.tag()) { case "aqua" -> 5; case "ignis", "perditio" -> 2; default -> 0; };
                        test.m_246336_(wand.vis(before, aspect) - wand.vis(rod, aspect) == cost,
                                "Old top-level wand cost preserved for each mode");
                    }
                    // The cooldown is read from the focus stack, not the wand: 200 ms for mode 0
                    // and 500 ms for the other two modes.
                    test.m_246336_(focus.cooldownMillis(stack) == (mode == 0 ? 200 : 500),
                            "Mode activation cooldown");
                }
            }
            VelleNix.LOGGER.info("PASS frostThreeModesConserveLegacyCostsAndParameters: six mode/potency casts, ownership, size, actual legacy costs and cooldown definitions");
            test.m_177412_();
        } finally {
            // This runs even after a failed assertion. It removes leftover shards near the owner
            // and clears the cooldown.
            level.m_45976_(FrostShardEntity.class, owner.m_20191_().m_82400_(5)).forEach(Entity::m_146870_);
            WandCooldowns.clear(owner);
            if (forcedChunk) level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void frostSixFacesBounceAndReloadKeepLegacyRules(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 10, 3));
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostBounce"));
        owner.m_20219_(Vec3.m_82512_(pos));
        // The block is placed at the shard's own position so the hit results built below point at
        // a real block. The finally block replaces it.
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
        try {
            // One motion, (1, 2, 3), is reused for all twelve face and mode pairs.
            var motion = new Vec3(1, 2, 3);
            for (boolean boulder : new boolean[]{false, true})
                for (var direction : Direction.values()) {
                    var shard = new FrostShardEntity(level, owner, 1f, 4, 2, false, boulder);
                    var shardPos = Vec3.m_82512_(pos);
                    shard.m_146884_(shardPos);
                    shard.m_20256_(motion);
                    // Reflection flips the component on the hit face's axis, and a Y hit also
                    // scales that component by 0.9. The result is then damped by 0.8 for the
                    // boulder and 0.5 otherwise, so a Y-face hit without the boulder expects (0.5,
                    // -0.9, 1.5).
                    var expected = switch (direction.m_122434_()) {
                        case X -> new Vec3(-1, 2, 3); case Y -> new Vec3(1, -1.8, 3); case Z -> new Vec3(1, 2, -3);
                    };
                    expected = expected.m_82490_(boulder ? 0.8 : 0.5);
                    var hit = new BlockHitResult(shardPos, direction, pos, false);
                    shard.m_6532_(hit);
                    test.m_246336_(shard.m_20184_().m_82554_(expected) < 1e-6,
                            "All six reflection faces and mode damping");
                    // After the hit, the shard must sit 0.05 blocks back from its starting point,
                    // against the direction of its new motion.
                    test.m_246336_(shard.m_20182_().m_82554_(shardPos.m_82546_(expected.m_82541_().m_82490_(0.05))) < 1e-6,
                            "Legacy reverse motion contact offset");
                    // The first hit above already counts, so this loop brings the total to 3 hits
                    // without the boulder or 6 with it. The shard must survive that many and be
                    // removed on the next one.
                    var total = boulder ? 6 : 3;
                    for (int bounce = 1; bounce < total; bounce++) shard.m_6532_(hit);
                    test.m_246336_(!shard.m_213877_(), "Post decrement survives configured impact count");
                    shard.m_6532_(hit);
                    test.m_246336_(shard.m_213877_(), "Next impact consumes shard");
                }

            for (boolean fragile : new boolean[]{false, true}) {
                // Damage 8 and frost 2 with the boulder mode, so the expected width after reload
                // is 0.15 + 8 × 0.15 = 1.35.
                var shard = new FrostShardEntity(level, owner, 1f, 8, 2, fragile, true);
                var tag = new CompoundTag();
                shard.m_20240_(tag);
                // A fresh shard is built from the registered type and then loaded from the tag
                // written just above.
                var loaded = new FrostShardEntity(TCEntities.FROST_SHARD.get(), level);
                loaded.m_20258_(tag);
                test.m_246336_(loaded.damage() == 8 && loaded.frost() == 2
                                && Math.abs(loaded.m_20205_() - 1.35) < 1e-5,
                        "Reload restores data and collision size");
                var spawn = new FriendlyByteBuf(Unpooled.buffer());
                try {
                    shard.writeSpawnData(spawn);
                    // The payload is 13 bytes: an 8-byte double, a 4-byte int and a 1-byte
                    // boolean, read back in that order. The boulder shard writes 0.8 and 6.
                    test.m_246336_(spawn.readableBytes() == 13 && spawn.readDouble() == 0.8 &&
                                    spawn.readInt() == 6 && spawn.readBoolean() == fragile,
                            "Exact legacy spawn fields");
                    // The buffer is reset and reused for the loaded shard. That shard must write
                    // the non-boulder 0.5 and 3 but keep the fragile flag, because the tag does
                    // not carry the bounce settings.
                    spawn.clear();
                    loaded.writeSpawnData(spawn);
                    test.m_246336_(spawn.readDouble() == 0.5 && spawn.readInt() == 3 &&
                                    spawn.readBoolean() == fragile,
                            "NBT deliberately resets unsaved bounce settings");
                } finally {
                    // Releasing in finally balances the buffer's reference count even when an
                    // assertion throws.
                    spawn.release();
                }
            }
            VelleNix.LOGGER.info("PASS frostSixFacesBounceAndReloadKeepLegacyRules: 12 face/mode reflections, contact offset, bounce limits and two NBT/spawn payload cases");
            test.m_177412_();
        } finally {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
