/*
 * A game test that drives the creative aura node item through real use. A creative fake player
 * first checks that the rebuilt tab lists the item exactly once. Then, sixteen times, it clears
 * the target, puts stone below it, seeds the level random source with the loop index and uses a
 * fresh stack on the stone's top face. Each placement must create an AuraNodeBlockEntity with a
 * nonempty aura, leave the stack at one item and survive a save and load. At the end the recorded
 * auras must not all be the same.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/** Verifies the creative spawner through the creative tab, normal use, placement, and persistence. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CreativeNodeServerTests {
    @GameTest(template = "wand_test_empty")
    public static void creativeNodeItemPlacesRandomAuraAndAppearsInTab(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Converts the structure-relative position into an absolute world position.
        BlockPos target = test.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "CreativeNodeAudit"));
        // Creative mode is what lets the placement leave the stack count at one, which is checked
        // after each use.
        player.m_143403_(GameType.CREATIVE);
        CreativeModeTab tab = TCCreativeTabs.THAUMCRAFT.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(level.m_246046_(), true, level.m_9598_()));
        test.m_246336_(tab.m_260957_().stream().filter(stack -> stack.m_150930_(TCItems.AURA_NODE.get())).count() == 1,
            "The random node appears once in the actual creative tab");

        var seen = new HashSet<String>();
        for (int i = 0; i < 16; i++) {
            // The target is reset to air on every pass so the node from the previous pass does not
            // block placement, and the stone below gives a face to click.
            level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(target.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            ItemStack stack = new ItemStack(TCItems.AURA_NODE.get());
            player.m_21008_(InteractionHand.MAIN_HAND, stack); // Use the normal item target-resolution path.
            player.m_6034_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 3);
            // Reseeding with the index makes each placement draw from a known seed from 0 to 15.
            level.f_46441_.m_188584_(i);
            // The hit is on the UP face of the block below the target, so placement resolves to
            // the target position itself.
            var hit = new BlockHitResult(Vec3.m_82539_(target),
                Direction.UP, target.m_7495_(), false);
            var context = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
            // The use goes through ItemStack rather than calling the item directly, so the same
            // path a player's click takes is exercised.
            InteractionResult result = stack.m_41661_(context);
            test.m_246336_(result.m_19077_() && level.m_7702_(target) instanceof AuraNodeBlockEntity,
                "Actual item use places a real node");
            AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(target);
            test.m_246336_(node.aspects().total() > 0 && stack.m_41613_() == 1,
                "Generated aura is nonempty and creative placement does not consume the item");
            // Saving and loading must preserve the aura, type and modifier.
            CompoundTag persisted = node.m_187482_();
            // A fresh entity with the same block state is loaded from the saved tag, so the
            // comparison shows only what the save format keeps.
            AuraNodeBlockEntity loaded = new AuraNodeBlockEntity(target, node.m_58900_());
            loaded.m_142466_(persisted);
            test.m_246336_(loaded.aspects().view().equals(node.aspects().view()) &&
                loaded.nodeType() == node.nodeType() && loaded.nodeModifier() == node.nodeModifier(),
                "Generated aura and node properties survive save/load");
            // The text of the aspect view serves as a fingerprint, so two placements count as
            // distinct only when their auras differ.
            seen.add(node.aspects().view().toString());
        }
        // Every placement restarted from seeds 0..15, so this catches a fixed placeholder aura.
        test.m_246336_(seen.size() > 1, "Different random seeds do not all produce a fixed placeholder node");
        VelleNix.LOGGER.info("PASS creativeNodeItemPlacesRandomAuraAndAppearsInTab: 16 actual placements");
        test.m_177412_();
    }
}
