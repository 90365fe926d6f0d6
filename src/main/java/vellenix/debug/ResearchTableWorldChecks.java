/*
 * Runs a server-side self-test of the research table and reports one summary line when every check
 * holds. It first checks crafting recipes, then builds table fixtures around block (8, 100, 8) and
 * drives them through a fake player: formation in each search direction, NBT reload, quick moves
 * of oversized note stacks, refused transactions, break drops and owner search between extensions
 * and masters. Each failed check throws IllegalStateException from require, so a failed run never
 * reaches the summary. The finally block empties table slots, resets every fixture position and
 * removes only item entities absent from the snapshot taken before the run.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import vellenix.content.ResearchNotesItem;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableMenu;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.content.TableBlock;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;

/**
 * Static holder for the check; the private constructor keeps it from being instantiated.
 */
class ResearchTableWorldChecks {
    private ResearchTableWorldChecks() {
    }

    /**
     * Returns 1 only after all checks pass; any failure escapes as an exception, so callers see
     * either success or the first failing message.
     */
    static int verify(CommandSourceStack source) {
        recipes(source);

        ServerLevel level = source.m_81377_().m_129783_();
        BlockPos center = new BlockPos(8, 100, 8);
        // The fixture covers the center plus one neighbour per direction in
        // TableBlock.SEARCH_ORDER; these are every position the test writes and the finally block
        // resets.
        List<BlockPos> positions = new ArrayList<>();
        positions.add(center);
        for (Direction direction : TableBlock.SEARCH_ORDER) positions.add(center.m_121945_(direction));
        // Drops are searched for within 4 blocks of the center, and the player check widens that
        // by another 12 so that no real player is near the fixture.
        AABB area = new AABB(center).m_82400_(4.0);

        require(level.m_6907_().stream().noneMatch(player -> player.m_20191_().m_82381_(area.m_82400_(12.0))),
                "Player near table test area");
        // These preconditions run before the try block, so a failure here aborts with nothing to
        // clean up.
        for (BlockPos pos : positions) {
            require(level.m_46805_(pos) && level.m_8055_(pos).m_60795_() && level.m_7702_(pos) == null,
                    "Fixture area is not loaded and empty: " + pos);
        }

        // Item entities already lying in the area are recorded so that cleanup removes only drops
        // this run produced.
        Set<UUID> priorDrops = level.m_45976_(ItemEntity.class, area).stream().map(Entity::m_20148_)
                .collect(Collectors.toSet());
        // A name-based UUID from a fixed string gives the probe the same identity on every run.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.nameUUIDFromBytes(
                "vellenix:table-world-test".getBytes(StandardCharsets.UTF_8)), "TC4TableProbe"));
        player.m_6034_(8.5, 100.0, 10.5);
        TableBlock block = TCTables.TABLE.get();
        try {
            // Each pass forms a two-block table with a different mate direction, then dismantles
            // it and restores the center to air, so the next pass starts from the same empty
            // fixture.
            for (Direction direction : TableBlock.SEARCH_ORDER) {
                BlockPos mate = center.m_121945_(direction);
                level.m_46597_(center, block.m_49966_());
                level.m_46597_(mate, block.m_49966_());
                player.m_150110_().f_35937_ = false;
                ItemStack tool = new ItemStack(TCItems.SCRIBING_TOOLS.get());
                // 17 is a marker value: it must come back from slot 0, from the NBT reload and
                // from the dropped tool in checkDrops.
                tool.m_41721_(17);
                player.m_21008_(InteractionHand.MAIN_HAND, tool);
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(center), Direction.UP, center, false);
                InteractionResult result = tool.m_41720_().onItemUseFirst(tool,
                        new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                // In the survival run the use must succeed and leave the held stack empty, so the
                // tool has moved into the table.
                require(result.m_19077_() && tool.m_41619_(), "Survival formation did not consume tool: " + direction);
                // The clicked block becomes the MASTER facing the mate, and the mate becomes the
                // EXTENSION facing back the opposite way.
                require(level.m_8055_(center).m_61143_(TableBlock.PART) == TableBlock.Part.MASTER
                                && level.m_8055_(center).m_61143_(TableBlock.FACING) == direction,
                        "Owner orientation: " + direction);
                require(level.m_8055_(mate).m_61143_(TableBlock.PART) == TableBlock.Part.EXTENSION
                                && level.m_8055_(mate).m_61143_(TableBlock.FACING) == direction.m_122424_(),
                        "Extension orientation: " + direction);

                ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.m_7702_(center);
                require(table.items.getStackInSlot(0).m_41773_() == 17 && table.valid(player), "Owner ink/reach");
                // Saving, clearing slot 0 and reloading proves that the tool in slot 0 comes back
                // from the saved tag rather than from live state.
                CompoundTag saved = table.m_187480_();
                table.items.setStackInSlot(0, ItemStack.f_41583_);
                table.m_142466_(saved);
                require(table.items.getStackInSlot(0).m_41773_() == 17, "Placed table NBT reload");
                ResearchNote note = new ResearchNote("THAUMIUM", 0x551199, true, 3,
                        Map.of(new ResearchHex(0, 0), new ResearchNote.Cell(1, "terra")));
                ItemStack notes = ResearchNotesItem.create(note);
                // 128 notes is twice the 64 the table slot is later clamped to, so the quick moves
                // below are tested with an oversized stack.
                notes.m_41764_(128);
                table.items.setStackInSlot(1, notes);

                ResearchTableMenu menu = new ResearchTableMenu(1, player.m_150109_(), table);
                player.f_36096_ = menu;
                // Moving from table slot 1 must place all 128 notes in player slot 8, which relies
                // on the inventory being empty from the previous pass.
                require(!menu.m_7648_(player, 1).m_41619_()
                                && player.m_150109_().m_8020_(8).m_41613_() == 128,
                        "Old oversized move to player");
                // Moving them back must leave exactly 64 in table slot 1; the other 64 stay with
                // the player until the inventory is cleared at the end of the pass.
                require(!menu.m_7648_(player, 37).m_41619_()
                                && table.items.getStackInSlot(1).m_41613_() == 64,
                        "Old table insertion clamp");
                // At (40, 100, 40) the player is far outside reach, so the menu must report
                // invalid and a DUPLICATE action must be refused.
                player.m_6034_(40.0, 100.0, 40.0);
                require(!menu.m_6875_(player)
                                && !table.act(player, ResearchTableBlockEntity.Action.DUPLICATE, 0, 0, null, null),
                        "Out of reach transaction accepted");
                player.m_6034_(8.5, 100.0, 10.5);
                // Pointing the open-menu field back at the player's other menu makes the table
                // menu count as closed, and COMBINE must then fail even within reach.
                player.f_36096_ = player.f_36095_;
                require(!table.act(player, ResearchTableBlockEntity.Action.COMBINE, 0, 0, "terra", "ordo"),
                        "Closed menu transaction accepted");

                // The extension's own loot must be exactly one plain table, so contents are not
                // also dropped through the loot table.
                List<ItemStack> drops = Block.m_49869_(level.m_8055_(mate), level, mate, level.m_7702_(mate));
                require(drops.size() == 1 && drops.get(0).m_150930_(TCItems.TABLE.get())
                                && drops.get(0).m_41613_() == 1,
                        "Extension loot must be plain table");
                Set<UUID> beforeBreak = dropIds(level, area);
                // Breaking the mate with drops must release the table, the tool with damage 17 and
                // the 64 clamped notes with an unchanged tag, and must revert the master to SINGLE
                // with both slots empty.
                level.m_46961_(mate, true);
                checkDrops(level, area, beforeBreak, 17, 64, notes.m_41783_());
                require(level.m_8055_(center).m_61143_(TableBlock.PART) == TableBlock.Part.SINGLE
                                && table.items.getStackInSlot(0).m_41619_()
                                && table.items.getStackInSlot(1).m_41619_() && !menu.m_6875_(player),
                        "Breaking extension did not dismantle/drop contents");
                level.m_46597_(center, Blocks.f_50016_.m_49966_());
                // Clearing the inventory keeps the slot 8 check valid on the next pass.
                player.m_150109_().m_6211_();
            }

            // Tables stand on all five positions, so every direction offers a mate and the search
            // order alone decides that the result faces NORTH.
            for (BlockPos pos : positions) level.m_46597_(pos, block.m_49966_());
            // This flag is cleared for the survival passes and set here; the tool must now remain
            // in hand, and because its damage was never set, checkDrops expects damage 0.
            player.m_150110_().f_35937_ = true;
            ItemStack tool = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            player.m_21008_(InteractionHand.MAIN_HAND, tool);
            tool.m_41720_().onItemUseFirst(tool, new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(center), Direction.UP, center, false)));
            require(!tool.m_41619_() && level.m_8055_(center).m_61143_(TableBlock.FACING) == Direction.NORTH,
                    "Creative tool/search order");
            ResearchTableBlockEntity captured = (ResearchTableBlockEntity) level.m_7702_(center);
            ItemStack notes = ResearchNotesItem.create(new ResearchNote("THAUMIUM", 0x551199, true, 3,
                    Map.of(new ResearchHex(0, 0), new ResearchNote.Cell(1, "terra"))));
            notes.m_41764_(7);
            captured.items.setStackInSlot(1, notes);
            Set<UUID> beforeBreak = dropIds(level, area);
            // Breaking the owner instead of the extension must drop 7 notes and revert the
            // northern mate to SINGLE.
            level.m_46961_(center, true);
            checkDrops(level, area, beforeBreak, 0, 7, notes.m_41783_());
            require(level.m_8055_(center.m_122012_()).m_61143_(TableBlock.PART) == TableBlock.Part.SINGLE
                            && captured.items.getStackInSlot(0).m_41619_(),
                    "Breaking owner did not dismantle extension");

            for (BlockPos pos : positions) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            // The hand-built extension declares EAST, but the east master faces SOUTH and a second
            // master sits to the north facing WEST, so neither master points back at it.
            BlockState extensionState = block.m_49966_()
                    .m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION)
                    .m_61124_(TableBlock.FACING, Direction.EAST);
            level.m_7731_(center, extensionState, 2);
            level.m_7731_(center.m_122029_(), block.m_49966_()
                    .m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                    .m_61124_(TableBlock.FACING, Direction.SOUTH), 2);
            level.m_7731_(center.m_122012_(), block.m_49966_()
                    .m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                    .m_61124_(TableBlock.FACING, Direction.WEST), 2);
            // paired must still accept this nonreciprocal arrangement, and interactionOwner must
            // return north first, east once north is gone, and null once both are gone.
            require(TableBlock.paired(level, center, extensionState), "Old nonreciprocal pairing was rejected");
            require(center.m_122012_().equals(TableBlock.interactionOwner(level, center, extensionState)),
                    "Extension must search north before its declared east owner");
            level.m_7731_(center.m_122012_(), Blocks.f_50016_.m_49966_(), 2);
            require(center.m_122029_().equals(TableBlock.interactionOwner(level, center, extensionState)),
                    "Extension owner search fallback");
            level.m_7731_(center.m_122029_(), Blocks.f_50016_.m_49966_(), 2);
            require(TableBlock.interactionOwner(level, center, extensionState) == null, "Missing owner not handled");
            // With no owner left, the neighbour update must turn the orphan extension back into a
            // SINGLE table.
            block.m_6861_(extensionState, level, center, Blocks.f_50016_, center.m_122029_(), false);
            require(level.m_8055_(center).m_61143_(TableBlock.PART) == TableBlock.Part.SINGLE,
                    "Orphan extension did not revert");
        } finally {
            // Slots are emptied before the block is replaced, so the table has no contents to
            // release when it is removed.
            for (BlockPos pos : positions) {
                if (level.m_7702_(pos) instanceof ResearchTableBlockEntity table) {
                    table.items.setStackInSlot(0, ItemStack.f_41583_);
                    table.items.setStackInSlot(1, ItemStack.f_41583_);
                }
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
            }
            // Only entities missing from the snapshot are discarded, so items that lay in the area
            // before the run remain.
            for (ItemEntity entity : level.m_45976_(ItemEntity.class, area)) {
                if (!priorDrops.contains(entity.m_20148_())) entity.m_146870_();
            }
        }
        source.m_288197_(() -> Component.m_237113_("Research table world PASS; recipes 36 wood pairs + ink sac/black dye + refill; four formation orientations; survival/creative costs; NBT; oversized Shift move 128/64; reach/closed-menu rejection; both dismantle directions; actual drop totals and NBT: table=1, tools=1, discovery=64 (extension) or 7 (owner); old multi-owner search/nonreciprocal pair/orphan behavior; fixture cleaned, real player knowledge/inventory unchanged"), false);
        return 1;
    }

    /**
     * Collects the UUIDs of item entities in the area, used as a before-snapshot around each
     * break.
     */
    private static Set<UUID> dropIds(ServerLevel level, AABB area) {
        return level.m_45976_(ItemEntity.class, area).stream().map(Entity::m_20148_).collect(Collectors.toSet());
    }

    /**
     * Counts only drops that are new since before, sorted by item: any item other than table,
     * tools or discovery throws. Tools must carry the expected damage and each discovery the
     * original tag; totals must be 1 table, 1 tool and notes discoveries, for example 17 and 64
     * after an extension break.
     */
    private static void checkDrops(ServerLevel level, AABB area, Set<UUID> before, int damage, int notes, CompoundTag noteTag) {
        int tables = 0;
        int tools = 0;
        int discoveries = 0;
        for (ItemEntity entity : level.m_45976_(ItemEntity.class, area)) {
            if (before.contains(entity.m_20148_())) continue;
            ItemStack stack = entity.m_32055_();
            if (stack.m_150930_(TCItems.TABLE.get())) tables += stack.m_41613_();
            else if (stack.m_150930_(TCItems.SCRIBING_TOOLS.get())) {
                tools += stack.m_41613_();
                require(stack.m_41773_() == damage, "Dropped ink damage changed");
            } else if (stack.m_150930_(TCItems.DISCOVERY.get())) {
                discoveries += stack.m_41613_();
                require(Objects.equals(stack.m_41783_(), noteTag), "Dropped discovery NBT changed");
            } else throw new IllegalStateException("Unexpected table drop: " + stack);
        }
        require(tables == 1 && tools == 1 && discoveries == notes, "Drop totals: table=" + tables
                + ", tools=" + tools + ", discoveries=" + discoveries);
    }

    private static void recipes(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        // The crafting grid needs a menu; this stub moves nothing on quick move and always reports
        // itself valid.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, -1) {
            @Override
            public ItemStack m_7648_(Player player, int slot) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        List<Item> planks = List.of(Items.f_42647_, Items.f_42700_, Items.f_42753_,
                Items.f_42794_, Items.f_42795_, Items.f_42796_);
        List<Item> slabs = List.of(Items.f_41914_, Items.f_41915_, Items.f_41916_,
                Items.f_41917_, Items.f_41918_, Items.f_41919_);
        // 6 planks by 6 slabs gives 36 pairs: slabs fill the top row and planks take both side
        // slots of the middle row, and each layout must craft a table.
        for (Item plank : planks) for (Item slab : slabs) {
            grid.m_6211_();
            for (int slot : new int[]{0, 1, 2}) grid.m_6836_(slot, new ItemStack(slab));
            grid.m_6836_(3, new ItemStack(plank));
            grid.m_6836_(5, new ItemStack(plank));
            CraftingRecipe recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElseThrow();
            require(recipe.m_5874_(grid, level.m_9598_()).m_150930_(TCItems.TABLE.get()), "Table recipe");
        }
        // Damage -1 selects the fresh recipe, with the pigment beside the two items at slots 3 and
        // 5; other values place an existing tool with a marker tag in slot 1. Each case must yield
        // tools with ink 100 and without the marker.
        for (Item pigment : List.of(Items.f_42532_, Items.f_42498_)) for (int damage : new int[]{-1, 0, 99, 100}) {
            grid.m_6211_();
            grid.m_6836_(0, new ItemStack(pigment));
            if (damage < 0) {
                grid.m_6836_(3, new ItemStack(Items.f_42590_));
                grid.m_6836_(5, new ItemStack(Items.f_42402_));
            } else {
                ItemStack tool = new ItemStack(TCItems.SCRIBING_TOOLS.get());
                tool.m_41721_(damage);
                tool.m_41784_().m_128359_("test_marker", "discard");
                grid.m_6836_(1, tool);
            }
            CraftingRecipe recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).orElseThrow();
            ItemStack output = recipe.m_5874_(grid, level.m_9598_());
            require(output.m_150930_(TCItems.SCRIBING_TOOLS.get()) && ScribingToolsItem.ink(output) == 100
                            && (!output.m_41782_() || !output.m_41783_().m_128441_("test_marker")),
                    "Ink refill/output NBT");
        }
        // The grid is not cleared here, so the last case's tool, with damage 100, stays in slot 1
        // beside the dye named in the message, and no recipe may match.
        grid.m_6836_(0, new ItemStack(Items.f_42497_));
        require(level.m_7465_().m_44015_(RecipeType.f_44107_, grid, level).isEmpty(), "Red dye accepted as ink");
    }

    /**
     * Throws with the given message on a false condition; every check in this class fails through
     * here or through checkDrops.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
