/*
 * Runs two Forge game tests against the metal grate in an empty template. The first test places a
 * grate and checks its collision shape for an item, a sheep and an empty context. It then moves
 * both entities down onto the grate and checks closing, right-click opening, power and the
 * crafting recipe. The second test checks the per-face item handler, lets a real hopper push one
 * item through the grate onto a floor below, then removes everything and checks that the handler
 * is gone. Both tests finish through pass.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class MetalGrateServerTests {

    @GameTest(template = "wand_test_empty")
    public static void grateCollisionControlsAndRecipe(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // The grate sits at (4, 4, 4) relative to the test structure, and all later offsets are
        // taken from this absolute position.
        BlockPos grate = test.m_177449_(new BlockPos(4, 4, 4));
        MetalGrateBlock block = TCArcane.METAL_GRATE.get();
        BlockState open = block.m_49966_();
        level.m_46597_(grate, open);

        // The item starts 1.1 above the grate base, just clear of the top face at 1.0, and the
        // sheep is moved to the same spot.
        ItemEntity item = new ItemEntity(level, grate.m_123341_() + .5D, grate.m_123342_() + 1.1D,
                grate.m_123343_() + .5D, new ItemStack(Items.f_42415_));
        Sheep sheep = EntityType.f_20520_.m_20615_(level);
        sheep.m_146884_(item.m_20182_());
        // The shape must be empty for the item, non-empty for the sheep and empty for the empty
        // context, so only the living entity collides with an open grate.
        test.m_246336_(open.m_60742_(level, grate, CollisionContext.m_82750_(item)).m_83281_()
                && !open.m_60742_(level, grate, CollisionContext.m_82750_(sheep)).m_83281_()
                && open.m_60742_(level, grate, CollisionContext.m_82749_()).m_83281_(),
                "Open grate admits items but blocks living entities, and preserves empty-context behavior");
        // Moving 0.6 down from y+1.1 aims at y+0.5. The item has no collision, so it ends below
        // y+0.8, while the sheep stops on the top face at or above y+1.0.
        item.m_6478_(MoverType.SELF, new Vec3(0, -.6D, 0));
        sheep.m_6478_(MoverType.SELF, new Vec3(0, -.6D, 0));
        test.m_246336_(item.m_20186_() < grate.m_123342_() + .8D && sheep.m_20186_() >= grate.m_123342_() + 1D,
                "Actual item and mob movement across grate");

        // Closing gives the item a solid top, so the same 0.6 drop from y+1.1 must leave it
        // resting at y+1.0 or higher.
        BlockState closed = open.m_61124_(MetalGrateBlock.CLOSED, true);
        level.m_46597_(grate, closed);
        // The item is put back at the start height because the earlier move left it inside the
        // block.
        item.m_6034_(grate.m_123341_() + .5D, grate.m_123342_() + 1.1D, grate.m_123343_() + .5D);
        item.m_6478_(MoverType.SELF, new Vec3(0, -.6D, 0));
        test.m_246336_(item.m_20186_() >= grate.m_123342_() + 1D, "Closed grate blocks falling items");

        // The hit is at the block centre on the up face. The result is read back from the level,
        // because the call changes the stored block and not the local closed state.
        block.m_6227_(closed, level, grate, test.m_177368_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(grate.m_252807_(), Direction.UP, grate, false));
        test.m_246336_(!level.m_8055_(grate).m_61143_(MetalGrateBlock.CLOSED),
                "Right click opens closed grate");

        // Placing this block beside the grate must close it through a neighbour update, and
        // removing it must reopen it, so the grate follows power both ways.
        level.m_46597_(grate.m_122029_(), Blocks.f_50330_.m_49966_());
        test.m_246336_(level.m_8055_(grate).m_61143_(MetalGrateBlock.CLOSED), "Power closes grate");
        level.m_7471_(grate.m_122029_(), false);
        test.m_246336_(!level.m_8055_(grate).m_61143_(MetalGrateBlock.CLOSED), "Removing source reopens grate");

        // The crafting container needs a menu. This stub accepts any player and returns an empty
        // stack for every quick-move slot.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public boolean m_6875_(Player player) { return true; }
            @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        // Slots are numbered row by row, so 1 is top middle and 4 is the centre: one item sits
        // directly above the other in the middle column.
        grid.m_6836_(1, new ItemStack(Items.f_42025_));
        grid.m_6836_(4, new ItemStack(Items.f_42056_));
        // orElseThrow fails the test if the recipe id is not loaded. The recipe must both match
        // the grid and produce the grate item.
        Recipe<?> recipe = level.m_7465_().m_44043_(ResourceLocation.parse("thaumcraft:metal_grate")).orElseThrow();
        test.m_246336_(((CraftingRecipe) recipe).m_5818_(grid, level)
                && ((CraftingRecipe) recipe).m_5874_(grid, level.m_9598_()).m_150930_(TCItems.METAL_GRATE.get()),
                "Original iron bars over oak trapdoor recipe");
        pass(test, "collision-controls-recipe");
    }

    /**
     * The 100-tick timeout leaves room for the 20-tick wait below.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void grateHopperAndCapabilities(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos grate = test.m_177449_(new BlockPos(4, 4, 4));
        level.m_46597_(grate, TCArcane.METAL_GRATE.get().m_49966_());
        MetalGrateBlockEntity tile = (MetalGrateBlockEntity) level.m_7702_(grate);
        // The UP handler is kept in cap so that its presence can be checked after the block entity
        // is removed.
        LazyOptional<IItemHandler> cap = tile.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP);
        IItemHandler top = cap.orElseThrow(IllegalStateException::new);
        // All six faces are queried: the top must report one slot and every other face zero.
        for (Direction side : Direction.values()) {
            test.m_246336_(tile.getCapability(ForgeCapabilities.ITEM_HANDLER, side)
                    .orElseThrow(IllegalStateException::new).getSlots() == (side == Direction.UP ? 1 : 0),
                    "Only upper face exposes insertion");
        }
        // The insert is only simulated, so all three items must be accepted with an empty
        // remainder. The tile must stay empty and a real extraction must return nothing.
        test.m_246336_(top.insertItem(0, new ItemStack(Items.f_42415_, 3), true).m_41619_()
                && tile.m_7983_() && top.extractItem(0, 64, false).m_41619_(),
                "Simulated insertion accepted without storage or extraction");
        // The handler fetched while the grate was open must report zero slots once the grate is
        // closed, so it reads the current state rather than a copy.
        level.m_46597_(grate, level.m_8055_(grate).m_61124_(MetalGrateBlock.CLOSED, true));
        test.m_246336_(top.getSlots() == 0, "Existing capability immediately follows closed state");
        level.m_46597_(grate, level.m_8055_(grate).m_61124_(MetalGrateBlock.CLOSED, false));

        // A floor block two below the grate catches whatever passes through, so the drop stays
        // inside the search box. The old floor state is kept for restoring.
        BlockPos floor = grate.m_6625_(2);
        BlockState previousFloor = level.m_8055_(floor);
        level.m_46597_(floor, Blocks.f_50069_.m_49966_());
        level.m_46597_(grate.m_7494_(), Blocks.f_50332_.m_49966_());
        HopperBlockEntity hopper = (HopperBlockEntity) level.m_7702_(grate.m_7494_());
        hopper.m_6836_(0, new ItemStack(Items.f_42616_));
        // After 20 ticks the hopper and grate must both be empty, and exactly one matching item
        // must lie within 2 blocks sideways and 4 vertically. The failure message lists positions
        // and contents.
        test.m_177306_(20L, () -> {
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class,
                    new AABB(grate).m_82377_(2.0D, 4.0D, 2.0D));
            test.m_246336_(hopper.m_7983_() && tile.m_7983_()
                    && drops.stream().filter(e -> e.m_32055_().m_150930_(Items.f_42616_))
                    .mapToInt(e -> e.m_32055_().m_41613_()).sum() == 1,
                    "Real hopper transfers exactly one item through non-storing grate: pos=" + grate
                    + ",hopper=" + hopper.m_8020_(0) + ",ticking=" + level.m_143340_(grate)
                    + ",drops=" + drops.stream().map(e -> e.m_32055_() + "@" + e.m_20182_()).toList());
            // The stack used in the simulated insert must not exist as an entity anywhere in the
            // box.
            test.m_246336_(drops.stream().noneMatch(e -> e.m_32055_().m_150930_(Items.f_42415_)),
                    "Simulation created no entities");
            // Cleanup removes the drops, the hopper and the grate and restores the floor. This
            // must happen before the final check, because the capability is only invalidated once
            // the block entity is gone.
            drops.forEach(ItemEntity::m_146870_);
            level.m_7471_(grate.m_7494_(), false);
            level.m_7471_(grate, false);
            level.m_46597_(floor, previousFloor);
            test.m_246336_(!cap.isPresent(), "Removed tile invalidates automation capability");
            pass(test, "hopper-capability-lifecycle");
        });
    }

    /**
     * Logs the test name, then marks the game test as succeeded.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Metal grate test passed: {}", name);
        test.m_177412_();
    }
}
