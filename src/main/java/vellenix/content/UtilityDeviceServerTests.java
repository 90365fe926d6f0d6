/*
 * Places utility devices in an empty test structure on the server and checks them against fixed
 * rules: the levitator's lift column height, obstruction and power handling, and real item motion;
 * the arcane ear's note matching, range and ten-tick pulse; and the ear's tuning save and
 * acquisition path. Each test runs its checks in order on one shared level, either straight away
 * or at scheduled ticks, and finishes through pass, which logs the case name and ends the test.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.NoteBlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Server-owned regression coverage for immediate utility devices. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class UtilityDeviceServerTests {
    /**
     * Stacks two levitators and ticks the top one first, then ticks it again after each change to
     * the column. requiresUpdate is set before each new tick so the entity recomputes its range
     * instead of keeping the cached value. The expected heights give ten blocks per unpowered
     * machine in the stack: two give 20, and a powered lower machine leaves 10.
     */
    @GameTest(template = "wand_test_empty")
    public static void levitatorStackOcclusionAndPowerFollowLegacyRules(final GameTestHelper test) {
        final ServerLevel level = test.m_177100_();
        final BlockPos bottomPos = test.m_177449_(new BlockPos(2, 2, 2));
        final BlockPos topPos = bottomPos.m_7494_();
        level.m_7731_(bottomPos, TCArcane.LEVITATOR.get().m_49966_(), 3);
        level.m_7731_(topPos, TCArcane.LEVITATOR.get().m_49966_(), 3);
        LevitatorBlockEntity topEntity = (LevitatorBlockEntity) level.m_7702_(topPos);
        LevitatorBlockEntity bottomEntity = (LevitatorBlockEntity) level.m_7702_(bottomPos);
        // Ticking both entities fills their cached ranges; only the top one is expected to own the
        // column, so the lower one reads 0.
        LevitatorBlockEntity.tick(level, topPos, topEntity.m_58900_(), topEntity);
        LevitatorBlockEntity.tick(level, bottomPos, bottomEntity.m_58900_(), bottomEntity);

        test.m_246336_(topEntity.rangeAbove == 20 && bottomEntity.rangeAbove == 0,
            "Only the top lifter opens a twenty-block column above two stacked machines");

        // The message treats the block placed four above the top machine as transparent; it lies
        // inside the 20-block column but must not shorten it.
        level.m_7731_(topPos.m_6630_(4), Blocks.f_50058_.m_49966_(), 3);
        topEntity.requiresUpdate = true;
        LevitatorBlockEntity.tick(level, topPos, topEntity.m_58900_(), topEntity);
        test.m_246336_(topEntity.rangeAbove == 20,
            "Transparent blocks do not shorten the old opaque-block range");

        // An obstacle seven above the top machine leaves blocks one through six free, so the
        // expected range is 6.
        level.m_7731_(topPos.m_6630_(7), Blocks.f_50069_.m_49966_(), 3);
        topEntity.requiresUpdate = true;
        LevitatorBlockEntity.tick(level, topPos, topEntity.m_58900_(), topEntity);
        test.m_246336_(topEntity.rangeAbove == 6,
            "Opaque obstacle ends the column immediately below itself");

        // The obstacle is cleared first, so the only cause of the drop from 20 to 10 is the power
        // source beside the lower machine.
        level.m_7731_(topPos.m_6630_(7), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(bottomPos.m_122024_(), Blocks.f_50330_.m_49966_(), 3);
        topEntity.requiresUpdate = true;
        LevitatorBlockEntity.tick(level, topPos, topEntity.m_58900_(), topEntity);
        test.m_246336_(topEntity.rangeAbove == 10,
            "A powered lower lifter contributes no extra height");

        // The lower power source is removed before the top machine is powered from its side, so
        // powered() reflects only side input on the top one.
        level.m_7731_(bottomPos.m_122024_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(topPos.m_122029_(), Blocks.f_50330_.m_49966_(), 3);
        test.m_246336_(topEntity.powered(), "Side redstone disables the device");
        BlockState topState = topEntity.m_58900_();
        test.m_246336_(topState.m_60783_(level, topPos, Direction.EAST)
                && !topState.m_60783_(level, topPos, Direction.UP)
                && !topState.m_60783_(level, topPos, Direction.DOWN),
            "Legacy horizontal support excludes top and bottom");

        // The lower entity must be flagged by the removal itself, because no tick runs between the
        // removal and the check.
        level.m_7731_(topPos, Blocks.f_50016_.m_49966_(), 3);
        test.m_246336_(bottomEntity.requiresUpdate,
            "Removing a stacked machine invalidates the lower range cache");
        pass(test, "stack-range-and-power");
    }

    /**
     * Spawns a real item just above an active levitator with zero velocity and a nonzero fall
     * value, then lets normal server ticks move it. The 60-tick timeout bounds the two scheduled
     * checks at ticks 5 and 8.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 60)
    public static void levitatorActuallyMovesItemsAndStopsWhenPowered(final GameTestHelper test) {
        final ServerLevel level = test.m_177100_();
        final BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, TCArcane.LEVITATOR.get().m_49966_(), 3);
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5d, pos.m_123342_() + 1.2d, pos.m_123343_() + 0.5d,
            new ItemStack(Items.f_42416_));
        item.m_20256_(Vec3.f_82478_);
        item.f_19789_ = 8.0F;
        level.m_7967_(item);

        // By tick 5 the item must sit above its spawn height of the block top plus 1.2 and be
        // moving up. Its velocity is then zeroed again, so the tick-8 check sees only motion
        // gained after the side power was placed.
        test.m_177306_(5L, () -> {
            test.m_246336_(item.m_20186_() > pos.m_123342_() + 1.2d && item.m_20184_().f_82480_ > 0.0d,
                "Real item ticks rise in an active levitation column");
            level.m_7731_(pos.m_122029_(), Blocks.f_50330_.m_49966_(), 3);
            item.m_20256_(Vec3.f_82478_);
        });
        // With power applied, downward velocity at tick 8 shows the column no longer adds lift;
        // the item is then discarded so it does not stay in the structure.
        test.m_177306_(8L, () -> {
            test.m_246336_(item.m_20184_().f_82480_ < 0.0d,
                "Powered levitator stops adding vertical acceleration");
            item.m_146870_();
            pass(test, "real-item-motion");
        });
    }

    /**
     * Places an ear and a base-drum note block three blocks apart, each standing on the same block
     * type, so the ear's support instrument matches the note block's. Checks run at ticks 2, 4 and
     * 14 within a 70-tick limit.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 70)
    public static void arcaneEarRecognizesNotesAndEmitsTenTickPulse(final GameTestHelper test) {
        final ServerLevel level = test.m_177100_();
        final BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        final BlockPos noteBlockPos = pos.m_122030_(3);
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(pos, TCArcane.ARCANE_EAR.get().m_49966_(), 3);
        level.m_7731_(noteBlockPos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(noteBlockPos, Blocks.f_50065_.m_49966_()
            .m_61124_(NoteBlock.f_55011_, NoteBlockInstrument.BASEDRUM), 3);

        test.m_177306_(2L, () -> {
            ArcaneEarBlockEntity ear = (ArcaneEarBlockEntity) level.m_7702_(pos);
            // The first event has pitch 1 against the ear's untuned note; the second matches pitch
            // 0 but uses a different instrument. Neither may start a signal.
            MinecraftForge.EVENT_BUS.post(new NoteBlockEvent.Play(level, noteBlockPos,
                level.m_8055_(noteBlockPos), 1, NoteBlockInstrument.BASEDRUM));
            MinecraftForge.EVENT_BUS.post(new NoteBlockEvent.Play(level, noteBlockPos,
                level.m_8055_(noteBlockPos), 0, NoteBlockInstrument.HARP));
            test.m_246336_(ear.signalTicks() == 0,
                "Both pitch and support instrument must match");

            // This call on the note block position drives vanilla playback instead of posting the
            // event directly, so the tick-4 check shows the ear hears real note playback.
            level.m_7696_(noteBlockPos, Blocks.f_50065_, 0, 0);
        });

        test.m_177306_(4L, () -> {
            ArcaneEarBlockEntity ear = (ArcaneEarBlockEntity) level.m_7702_(pos);
            test.m_246336_(ear.signalTicks() > 0,
                "Actual vanilla note playback reaches registered listeners");
            // Both redstone readings must be 15 on all six faces, not only on the face toward the
            // note block.
            for (Direction direction : Direction.values()) {
                test.m_246336_(level.m_8055_(pos).m_60746_(level, pos, direction) == 15
                        && level.m_8055_(pos).m_60775_(level, pos, direction) == 15,
                    "Ear emits fifteen in every direction");
            }
        });

        // Tick 14 is more than ten ticks after the tick-2 trigger, so the block must already be
        // unpowered. The two posted events then probe distance along one axis: 65 blocks away is
        // rejected, and 64 blocks away starts a fresh signal of exactly 10 ticks.
        test.m_177306_(14L, () -> {
            test.m_246336_(!level.m_8055_(pos).m_61143_(ArcaneEarBlock.POWERED),
                "Pulse ends after ten game ticks without retriggering");
            ArcaneEarBlockEntity ear = (ArcaneEarBlockEntity) level.m_7702_(pos);
            MinecraftForge.EVENT_BUS.post(new NoteBlockEvent.Play(level,
                pos.m_122030_(65), Blocks.f_50065_.m_49966_(),
                0, NoteBlockInstrument.BASEDRUM));
            test.m_246336_(ear.signalTicks() == 0, "Sixty-five blocks is out of range");
            MinecraftForge.EVENT_BUS.post(new NoteBlockEvent.Play(level,
                pos.m_122030_(64), Blocks.f_50065_.m_49966_(),
                0, NoteBlockInstrument.BASEDRUM));
            test.m_246336_(ear.signalTicks() == 10, "Sixty-four blocks is included");
            pass(test, "note-playback-and-pulse");
        });
    }

    /**
     * Runs without scheduling. It checks that tuning wraps and persists, that old saved pitches
     * clamp, that several block types map to fixed tones, that both devices have loaded arcane
     * recipes, and that the ear drops its item.
     */
    @GameTest(template = "wand_test_empty")
    public static void arcaneEarTuningPersistenceAndDeviceAcquisitionAreConnected(final GameTestHelper test) {
        final ServerLevel level = test.m_177100_();
        final BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, TCArcane.ARCANE_EAR.get().m_49966_(), 3);
        ArcaneEarBlockEntity ear = (ArcaneEarBlockEntity) level.m_7702_(pos);
        // Twenty-five steps from a fresh ear land back on 0, so tuning cycles through notes 0 to
        // 24; one more step leaves note 1 for the save check.
        for (int index = 0; index < 25; index++) {
            ear.changePitch();
        }
        test.m_246336_(ear.note() == 0, "Tuning wraps through twenty-five semitones");
        ear.changePitch();

        // A new entity loaded from the first entity's saved tag must show note 1 and no running
        // signal.
        ArcaneEarBlockEntity restored = new ArcaneEarBlockEntity(pos, ear.m_58900_());
        restored.m_142466_(ear.m_187482_());
        test.m_246336_(restored.note() == 1 && restored.signalTicks() == 0,
            "Only tuning persists, not the active redstone pulse");

        // A tag holding only a note of 100 must load as 24, the highest note in the cycle.
        CompoundTag legacy = new CompoundTag();
        legacy.m_128344_("note", (byte) 100);
        restored.m_142466_(legacy);
        test.m_246336_(restored.note() == 24,
            "Legacy out-of-range pitch clamps during load");
        test.m_246336_(ArcaneEarListening.tone(Blocks.f_50268_.m_49966_()) == 0
                && ArcaneEarListening.tone(Blocks.f_50135_.m_49966_()) == 2
                && ArcaneEarListening.tone(Blocks.f_50141_.m_49966_()) == 3
                && ArcaneEarListening.tone(TCArcane.woodwork("greatwood_planks")
                    .m_49966_()) == 4,
            "Modern special instruments preserve original material tones, including emerald's old metal material");

        // Recipes are looked up by id under the thaumcraft arcane path, and a missing recipe fails
        // the test.
        for (String recipeName : new String[]{"levitator", "arcane_ear"}) {
            Optional<? extends Recipe<?>> recipe =
                level.m_7465_().m_44043_(ResourceLocation.parse(
                    "thaumcraft:arcane/" + recipeName));
            test.m_246336_(recipe.isPresent(), "Device has an actual loaded arcane recipe");
        }

        // Drops are computed from the placed ear's state and its block entity, and must be exactly
        // one stack of the ear item.
        List<ItemStack> drops = Block.m_49869_(
            ear.m_58900_(), level, pos, ear);
        test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(TCItems.ARCANE_EAR.get()),
            "Breaking an ear returns its ordinary item");
        pass(test, "tuning-persistence-and-acquisition");
    }

    /**
     * Logs the case name and then marks the test done. In scheduled tests it is the last step of
     * the final callback, so no check may follow it.
     */
    private static void pass(final GameTestHelper test, final String name) {
        LogUtils.getLogger().info("Utility device system test passed: {}", name);
        test.m_177412_();
    }
}
