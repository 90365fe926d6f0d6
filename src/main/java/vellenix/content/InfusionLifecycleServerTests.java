/*
 * Game test that takes a real infusion matrix through a pause on structure loss, a save and
 * reload, and reactivation with a wand. It builds four corner pillars, a centre pedestal, one
 * component pedestal and an essentia jar. It loads an already started InfusionProcess into the
 * matrix through saved NBT, then checks jar contents, pedestal items and matrix flags after fixed
 * numbers of ticks. Each step relies on the state the one before left, so their order matters.
 */
package vellenix.content;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionLifecycleServerTests {
    @GameTest(template = "wand_test_empty")
    public static void matrixStructureLossPausesAndWandRestoresSavedTransaction(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 6, 3));
        // Clears an 11 by 5 by 11 box around the matrix, so leftover template blocks cannot become
        // part of the structure.
        for (BlockPos air : BlockPos.m_121940_(pos.m_7918_(-5, -3, -5), pos.m_7918_(5, 1, 5))) {
            level.m_7731_(air, Blocks.f_50016_.m_49966_(), 18);
        }
        // Pillars sit at the four diagonal corners, the lower part two below the matrix and the
        // top one below.
        for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1}) {
            level.m_7731_(pos.m_7918_(x, -2, z), TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);
            level.m_7731_(pos.m_7918_(x, -1, z), TCArcane.INFUSION_PILLAR_TOP.get().m_49966_(), 18);
        }
        level.m_7731_(pos.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
        // The component pedestal holds the item the recipe consumes, and the jar beside it
        // receives exactly the four aer the plan costs.
        level.m_7731_(pos.m_7918_(3, -2, 0), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
        level.m_7731_(pos.m_7918_(4, -2, 0), TCArcane.ESSENTIA_JAR.get().m_49966_(), 18);
        level.m_7731_(pos, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
        var matrix = (InfusionMatrixBlockEntity) level.m_7702_(pos);
        var center = (ArcanePedestalBlockEntity) level.m_7702_(pos.m_6625_(2));
        var component = (ArcanePedestalBlockEntity) level.m_7702_(pos.m_7918_(3, -2, 0));
        var jar = (EssentiaJarBlockEntity) level.m_7702_(pos.m_7918_(4, -2, 0));
        Aspect air = TCAspects.catalog().require("aer");
        center.m_6836_(0, new ItemStack(Items.f_42416_));
        component.m_6836_(0, new ItemStack(Items.f_42415_));
        jar.addToContainer(air, 4);
        InfusionProcess process = new InfusionProcess();
        InfusionIngredient ingredient = new InfusionIngredient(JsonParser.parseString(
                "{\"ingredient\":{\"item\":\"minecraft:diamond\"}}").getAsJsonObject());
        // The process is started on its own and then handed to the matrix through NBT, so the test
        // goes through the matrix's load path.
        process.start(new InfusionRecipe.Plan(List.of(ingredient), new AspectAmounts().add(air, 4),
                0, 0, false, InfusionOutput.item(new ItemStack(Items.f_42417_))),
                center.m_8020_(0), "lifecycle", -1000);
        var saved = new CompoundTag();
        saved.m_128379_("Active", true);
        saved.m_128365_("Process", process.save());
        // Active true plus the saved process mimics a matrix read back from disk in the middle of
        // a craft.
        matrix.m_142466_(saved);
        EssentiaSources.refresh(matrix);

        // Twenty ticks pay two units of essentia while the matrix stays active.
        for (int tick = 0; tick < 20; tick++) matrix.tick();
        // Two of the four aer are gone while the matrix is still crafting and active.
        test.m_246336_(jar.amount() == 2 && matrix.crafting() && matrix.active(),
                "Real matrix pays two units before structural loss");

        // Removing a lower corner pillar pauses the craft without cancelling it.
        BlockPos lower = pos.m_7918_(-1, -2, -1);
        level.m_7731_(lower, Blocks.f_50016_.m_49966_(), 18);
        for (int tick = 0; tick < 20; tick++) matrix.tick();
        // One more unit is paid before the pause, and the component item is still on its pedestal,
        // so the craft has not taken it yet.
        test.m_246336_(!matrix.active() && matrix.crafting() && jar.amount() == 1
                        && component.m_8020_(0).m_150930_(Items.f_42415_),
                "Old periodic structure check permits tick thirty then pauses at forty without cancelling transaction");

        // Reloading from the saved NBT keeps the paused transaction.
        saved = matrix.m_187482_();
        // A fresh block entity loaded from that NBT replaces the original, so the paused state has
        // to survive saving.
        var replacement = new InfusionMatrixBlockEntity(pos, matrix.m_58900_());
        replacement.m_142466_(saved);
        level.m_46747_(pos);
        level.m_151523_(replacement);
        matrix = replacement;
        // The pillar is restored only after the swap, so it is the reloaded matrix that sees the
        // repair.
        level.m_7731_(lower, TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);

        // Repair and reload alone do not reactivate; the wand does.
        for (int tick = 0; tick < 100; tick++) matrix.tick();
        // After 100 ticks the location is valid again, yet the matrix stays inactive and spends no
        // essentia.
        test.m_246336_(matrix.validLocation() && !matrix.active() && matrix.crafting()
                        && jar.amount() == 1,
                "Repair and reload alone do not automatically reactivate old suspended craft");
        // A fake player at the matrix holding a casting wand supplies the use context for
        // onWandUseFirst.
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "InfusionLifecycle"));
        player.m_20219_(pos.m_252807_());
        ItemStack wand = new ItemStack(TCItems.CASTING_WAND.get());
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos.m_252807_(), Direction.UP, pos, false));
        test.m_246336_(matrix.onWandUseFirst(wand, context) == InteractionResult.SUCCESS
                && matrix.active(), "Wand reactivates valid suspended matrix without replacing recipe");
        // Ticking stops once crafting ends, with 200 ticks as a ceiling, so a stalled craft fails
        // the assertion instead of looping on.
        for (int tick = 0; tick < 200 && matrix.crafting(); tick++) matrix.tick();
        // Only the one remaining unit is drawn, the component item is consumed and the output now
        // sits on the centre pedestal.
        test.m_246336_(!matrix.crafting() && jar.amount() == 0 && component.m_7983_()
                        && center.m_8020_(0).m_150930_(Items.f_42417_),
                "Restored matrix spends only remaining costs and publishes saved ordinary output");

        // Validity checks only the four lower pillars, so losing an upper pillar is ignored.
        level.m_7731_(pos.m_7918_(1, -1, 1), Blocks.f_50016_.m_49966_(), 18);
        test.m_246336_(matrix.validLocation(), "Old validity checks four lower pillars only");
        VelleNix.LOGGER.info("PASS matrixStructureLossPausesAndWandRestoresSavedTransaction");
        test.m_177412_();
    }
}
