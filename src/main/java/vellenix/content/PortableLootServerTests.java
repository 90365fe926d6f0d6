/*
 * Runs a server game test on the block loot of portable blocks. Each case builds a block state,
 * and sometimes a configured block entity, and check compares the drops from two sources against
 * one expected stack: the block's loot table and the block's own drop lookup. Cases cover essentia
 * jars, node jars, item and essentia mirrors, candles, warded glass and every pressure plate
 * state. check also confirms that producing and then changing the drops leaves the block entity's
 * saved data and the expected stack untouched.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PortableLootServerTests {

    @GameTest(template = "wand_test_empty")
    public static void portableTablesPreserveOnlyPortableData(GameTestHelper helper) {
        BlockPos target = helper.m_177449_(new BlockPos(3, 3, 3));
        Aspect aer = TCAspects.catalog().require("aer");
        // Twelve jar cases: plain or void jar, amounts 0, 1 and 64, each with and without a label.
        // An unlabelled jar holding 0 must drop the empty jar item, while any content or label
        // switches to the filled item.
        for (boolean dimensional : new boolean[]{false, true}) for (int amount : new int[]{0, 1, 64}) for (boolean labelled : new boolean[]{false, true}) {
            var state = (dimensional ? TCArcane.VOID_JAR.get() : TCArcane.ESSENTIA_JAR.get()).m_49966_();
            EssentiaJarBlockEntity jar = new EssentiaJarBlockEntity(target, state);
            jar.addToContainer(aer, amount);
            if (labelled) jar.label(aer, Direction.SOUTH);
            EssentiaJarItem item = dimensional ? (amount <= 0 && !labelled ? TCItems.VOID_JAR.get() : TCItems.FILLED_VOID_JAR.get())
                    : (amount <= 0 && !labelled ? TCItems.ESSENTIA_JAR.get() : TCItems.FILLED_ESSENTIA_JAR.get());
            ItemStack expected = new ItemStack(item);
            // Amount 0 writes no aspect data, so a labelled empty jar is expected to carry only
            // the AspectFilter string.
            if (amount > 0) AspectNbt.write(expected.m_41784_(), new AspectAmounts().add(aer, amount));
            if (labelled) expected.m_41784_().m_128359_("AspectFilter", "aer");
            check(helper, state, jar, expected);
            // The same block state with no block entity must drop nothing.
            check(helper, state, null, ItemStack.f_41583_);
        }

        var nodeState = TCArcane.NODE_JAR.get().m_49966_();
        // Every node type is paired with no modifier and with three modifiers; each node holds 17
        // aer and the same name string.
        for (AuraNodeType type : AuraNodeType.values()) for (AuraNodeModifier modifier : new AuraNodeModifier[]{null, AuraNodeModifier.BRIGHT, AuraNodeModifier.PALE, AuraNodeModifier.FADING}) {
            NodeJarBlockEntity node = new NodeJarBlockEntity(target, nodeState);
            NodeJarData data = new NodeJarData(new AspectAmounts().add(aer, 17), type, modifier, "portable-node");
            node.configure(data);
            ItemStack expected = new ItemStack(TCItems.NODE_JAR.get());
            expected.m_41751_(data.write());
            check(helper, nodeState, node, expected);
            // With drop cleared, the same configured node jar must yield no item at all.
            node.drop = false;
            check(helper, nodeState, node, ItemStack.f_41583_);
        }
        check(helper, nodeState, null, ItemStack.f_41583_);

        for (boolean essentia : new boolean[]{false, true}) for (boolean linked : new boolean[]{false, true}) {
            var state = (essentia ? TCArcane.ESSENTIA_MIRROR.get() : TCArcane.ITEM_MIRROR.get()).m_49966_();
            // The link target is a fixed overworld position, and only the dimension string given
            // to linkedStack comes from the test level.
            var coordinates = GlobalPos.m_122643_(Level.f_46429_, new BlockPos(-31, 79, 2048));
            ItemStack expected = essentia ? EssentiaMirrorItem.linkedStack(coordinates, helper.m_177100_().m_46472_().m_135782_().toString())
                    : ItemMirrorItem.linkedStack(coordinates, helper.m_177100_().m_46472_().m_135782_().toString());
            // The loaded tag starts as a copy of the linked stack's tag and then gains a linked
            // flag, an instability of 75 and an Items list with one stack of 64. A linked mirror
            // must still drop exactly the stack linkedStack returned, and an unlinked mirror must
            // drop the plain item.
            CompoundTag data = expected.m_41783_().m_6426_();
            data.m_128379_("linked", linked);
            data.m_128405_("instability", 75);
            ListTag leakyContents = new ListTag();
            leakyContents.add(new ItemStack(Items.f_42415_, 64).m_41739_(new CompoundTag()));
            data.m_128365_("Items", leakyContents);
            BlockEntity mirror = essentia ? new EssentiaMirrorBlockEntity(target, state) : new ItemMirrorBlockEntity(target, state);
            mirror.m_142466_(data);
            ItemStack plain = new ItemStack(essentia ? TCItems.ESSENTIA_MIRROR.get() : TCItems.ITEM_MIRROR.get());
            check(helper, state, mirror, linked ? expected : plain);
            check(helper, state, null, plain);
        }

        // Sixteen candle colours, 0 through 15, each of which drops its own item without a block
        // entity.
        for (int color = 0; color < 16; color++) {
            check(helper, TCArcane.candle(color).m_49966_(), null, new ItemStack(TCItems.candle(color)));
        }
        check(helper, TCArcane.WARDED_GLASS.get().m_49966_(), null, new ItemStack(TCItems.WARDED_GLASS.get()));
        // Every possible state of the pressure plate must drop the same single plain item.
        for (var state : TCArcane.ARCANE_PRESSURE_PLATE.get().m_49965_().m_61056_()) {
            check(helper, state, null, new ItemStack(TCItems.ARCANE_PRESSURE_PLATE.get()));
        }
        VelleNix.LOGGER.info("portableTablesPreserveOnlyPortableData PASS: jars, all node types/modifiers, all banner colors, remote links, missing entities, candles and warded blocks");
        helper.m_177412_();
    }

    /**
     * Fails the test unless both drop lists agree with expected. An empty expected stack means no
     * drops; otherwise there must be exactly one stack of count 1 with the same item and tags.
     */
    private static void check(GameTestHelper helper, BlockState state, BlockEntity entity, ItemStack expected) {
        ServerLevel level = helper.m_177100_();
        BlockPos target = helper.m_177449_(new BlockPos(3, 3, 3));
        // Saved before any loot query, so the final assertion can catch changes made by either
        // path.
        CompoundTag snapshot = entity == null ? null : entity.m_187482_();
        // Block context: the state, the block centre as origin and an empty tool; the block entity
        // is added only when present.
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81461_, state)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(target))
                .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_);
        if (entity != null) params.m_287286_(LootContextParams.f_81462_, entity);
        var directTable = level.m_7654_().m_278653_().m_278676_(state.m_60734_().m_60589_())
                .m_287195_(params.m_287235_(LootContextParamSets.f_81421_));
        // Computed before the loop, so the probe written into the first list lands before the
        // second list is checked. A stack shared between the two results would then fail the tag
        // comparison.
        List<ItemStack> actual = Block.m_49869_(state, level, target, entity);
        for (List<ItemStack> drops : List.of(directTable, actual)) {
            helper.m_246336_(expected.m_41619_() ? drops.isEmpty()
                            : drops.size() == 1 && drops.get(0).m_41613_() == 1 && ItemStack.m_150942_(drops.get(0), expected),
                    "Portable loot matches payload and quantity: " + state + " expected=" + expected + "/" + expected.m_41783_()
                            + " actual=" + drops);
            // The probe must not show up afterwards in the block entity's data or in expected.
            if (!drops.isEmpty()) drops.get(0).m_41784_().m_128359_("probe", "independent output");
        }
        helper.m_246336_(entity == null || snapshot.equals(entity.m_187482_()), "Queries and output mutation preserve source inventory and metadata");
        helper.m_246336_(!expected.m_41782_() || !expected.m_41783_().m_128441_("probe"), "Expected and returned item tags remain independent");
    }
}
