/*
 * Checks that jar light follows jar contents, for both the essentia jar and the void jar. A jar
 * must stay at 0 when empty or only labelled, and give 9 once it holds one unit. It must return to
 * 0 when emptied or when the last unit is taken, and return to 9 after a reload from a saved
 * filled tag. Reading an empty jar item must leave it dark.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisualFixesServerTests {
    @GameTest(template = "wand_test_empty")
    public static void jarLightFollowsContentsIncludingFilteredVoidJarsAndReload(GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos position = test.m_177449_(new BlockPos(2, 2, 2));
        Aspect aspect = TCAspects.catalog().require("aer");
        // The same position is reused for both blocks, and each pass replaces the block already
        // there.
        for (var block : List.of(TCArcane.ESSENTIA_JAR.get(), TCArcane.VOID_JAR.get())) {
            level.m_46597_(position, block.m_49966_());
            EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity) level.m_7702_(position);
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 0, "Empty jar is dark");
            jar.label(aspect, Direction.NORTH);
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 0, "Label alone does not emit light");
            jar.addToContainer(aspect, 1);
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 9, "Filled jar emits light");
            // The tag is saved while the jar holds one unit, before it is emptied, so the reload
            // brings back the filled state.
            CompoundTag tag = jar.m_187480_(); jar.empty();
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 0, "Emptying turns light off");
            // onLoad is called after the tag is read, and the light must be 9 right after.
            jar.m_142466_(tag); jar.onLoad();
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 9, "Reload restores light");
            jar.takeFromContainer(aspect, 1);
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 0, "Last extraction turns light off");
            jar.readItem(new ItemStack(TCItems.ESSENTIA_JAR.get()));
            test.m_246336_(level.m_8055_(position).getLightEmission(level, position) == 0, "Empty portable jar remains dark");
        }
        test.m_177412_();
    }
}
