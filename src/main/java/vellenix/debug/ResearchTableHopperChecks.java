/*
 * Runs one synchronous check of how hoppers move items into and out of a research table. It places
 * a master and extension pair at 8,100,8 with downward-facing hoppers above and below each part,
 * and drives each transfer by hand. The checks cover which items the master accepts or gives up,
 * that counts, damage and custom tags survive, and that the extension exposes no inventory. A
 * finally block empties the inventories, clears every cell, and removes only item entities that
 * appeared during the check.
 */
package vellenix.debug;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vellenix.content.ResearchNotesItem;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.content.TableBlock;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;

class ResearchTableHopperChecks {
    private ResearchTableHopperChecks() {}

    static int verify(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        BlockPos owner = new BlockPos(8, 100, 8);
        BlockPos mate = owner.m_122029_();
        List<BlockPos> positions = List.of(owner, mate, owner.m_7494_(), owner.m_7495_(),
                mate.m_7494_(), mate.m_7495_());
        // The cleanup search uses the owner cell grown by 4; players are refused within 12 more
        // blocks of that box.
        AABB area = new AABB(owner).m_82400_(4.0);
        require(level.m_6907_().stream().noneMatch(player ->
                        player.m_20191_().m_82381_(area.m_82400_(12.0))),
                "Player near hopper fixture");
        // Cells must be empty, so the finally block never clears blocks it did not place.
        for (BlockPos pos : positions)
            require(level.m_46805_(pos) && level.m_8055_(pos).m_60795_()
                            && level.m_7702_(pos) == null,
                    "Hopper fixture is not loaded and empty: " + pos);
        // Item entities already in the area are recorded so that cleanup removes only drops
        // created by this check.
        Set<UUID> priorDrops = level.m_45976_(ItemEntity.class, area).stream()
                .map(Entity::m_20148_).collect(Collectors.toSet());
        try {
            BlockState tableState = TCTables.TABLE.get().m_49966_();
            level.m_7731_(owner, tableState.m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                    .m_61124_(TableBlock.FACING, Direction.EAST), 2);
            level.m_7731_(mate, tableState.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION)
                    .m_61124_(TableBlock.FACING, Direction.WEST), 2);
            // With hoppers facing down, the upper ones push into the table part below them and the
            // lower ones pull from the part above.
            for (BlockPos pos : List.of(owner.m_7494_(), owner.m_7495_(), mate.m_7494_(), mate.m_7495_()))
                level.m_46597_(pos, Blocks.f_50332_.m_49966_()
                        .m_61124_(HopperBlock.f_54021_, Direction.DOWN));

            ResearchTableBlockEntity table =
                    (ResearchTableBlockEntity) level.m_7702_(owner);
            HopperBlockEntity feed =
                    (HopperBlockEntity) level.m_7702_(owner.m_7494_());
            HopperBlockEntity drain =
                    (HopperBlockEntity) level.m_7702_(owner.m_7495_());
            ItemStack tools = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            // A damage of 99 plus a custom tag make any loss of item data during transfer fail the
            // comparison.
            tools.m_41721_(99);
            tools.m_41784_().m_128359_("hopper_probe", "retain");
            feed.m_6836_(0, tools.m_41777_());
            tick(feed);
            // An empty feed after a single tick means the one tool moved whole into slot 0.
            require(feed.m_7983_() && ItemStack.m_41728_(table.items.getStackInSlot(0), tools),
                    "Hopper did not insert tools with NBT");

            ItemStack note = ResearchNotesItem.create(new ResearchNote("THAUMIUM", 5575065, false,
                    2, Map.of(new ResearchHex(0, 0), ResearchNote.Cell.blank())));
            ItemStack batch = note.m_41777_();
            // Six notes in one stack: one tick moves one, so 5 must remain and slot 1 must match
            // the note.
            batch.m_41764_(6);
            feed.m_6836_(0, batch);
            tick(feed);
            require(feed.m_8020_(0).m_41613_() == 5
                            && ItemStack.m_41728_(table.items.getStackInSlot(1), note),
                    "Hopper note insertion/NBT/count");

            feed.m_6211_();
            // The third constructor argument is true here, unlike the accepted note; together with
            // the three plain items, nothing may enter: counts stay at 1 and 3 and slot 1 stays
            // empty.
            ItemStack completed = ResearchNotesItem.create(new ResearchNote("THAUMIUM", 5575065,
                    true, 2, Map.of(new ResearchHex(0, 0), new ResearchNote.Cell(1, "terra"))));
            table.items.setStackInSlot(1, ItemStack.f_41583_);
            feed.m_6836_(0, completed.m_41777_());
            feed.m_6836_(1, new ItemStack(Items.f_41905_, 3));
            tick(feed);
            require(feed.m_8020_(0).m_41613_() == 1 && feed.m_8020_(1).m_41613_() == 3
                            && table.items.getStackInSlot(1).m_41619_(),
                    "Hopper accepted discovery or unrelated item");

            feed.m_6211_();
            table.items.setStackInSlot(1, completed.m_41777_());
            // Each drain tick moves one item, so two ticks take the tools from slot 0 and then the
            // completed note from slot 1, in drain slots 0 and 1.
            tick(drain);
            tick(drain);
            require(table.items.getStackInSlot(0).m_41619_() && table.items.getStackInSlot(1).m_41619_()
                            && ItemStack.m_41728_(drain.m_8020_(0), tools)
                            && ItemStack.m_41728_(drain.m_8020_(1), completed),
                    "Hopper extraction lost tools/discovery or NBT");

            HopperBlockEntity extensionFeed =
                    (HopperBlockEntity) level.m_7702_(mate.m_7494_());
            HopperBlockEntity extensionDrain =
                    (HopperBlockEntity) level.m_7702_(mate.m_7495_());
            // Slot 0 is refilled so the check can show the extension's drain cannot reach it.
            table.items.setStackInSlot(0, tools.m_41777_());
            extensionFeed.m_6836_(0, note.m_41777_());
            tick(extensionFeed);
            tick(extensionDrain);
            // The note must stay in the extension feed, its drain must stay empty, and the owner's
            // slots must be unchanged.
            require(ItemStack.m_41728_(extensionFeed.m_8020_(0), note)
                            && extensionDrain.m_7983_()
                            && ItemStack.m_41728_(table.items.getStackInSlot(0), tools)
                            && table.items.getStackInSlot(1).m_41619_(),
                    "Extension incorrectly exposed owner inventory to hoppers");
        } finally {
            // Runs whether or not a require threw, so a failed check still leaves the area as it
            // found it.
            for (BlockPos pos : positions) {
                if (level.m_7702_(pos) instanceof ResearchTableBlockEntity table) {
                    table.items.setStackInSlot(0, ItemStack.f_41583_);
                    table.items.setStackInSlot(1, ItemStack.f_41583_);
                }
                if (level.m_7702_(pos) instanceof HopperBlockEntity hopper) hopper.m_6211_();
            }
            for (BlockPos pos : positions)
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
            // Removes only entities whose UUID was not recorded before the check started.
            for (ItemEntity entity : level.m_45976_(ItemEntity.class, area))
                if (!priorDrops.contains(entity.m_20148_())) entity.m_146870_();
        }
        // Reached only if no require threw; otherwise the exception propagates to the caller after
        // cleanup.
        source.m_288197_(() -> Component.m_237113_("Research table hoppers PASS; real placed "
                + "hopper ticks with reset cooldowns; tool/note insertion, one-item transfer, "
                + "damage/custom NBT preserved; discovery/stone rejected; tool/discovery "
                + "extraction; extension inaccessible; fixture cleaned"), false);
        return 1;
    }

    // Clears the cooldown so every call runs a real hopper transfer
    private static void tick(HopperBlockEntity hopper) {
        hopper.m_59395_(0);
        // Passes the hopper's own level, position and state, so the transfer runs exactly as it
        // would for that placed hopper.
        HopperBlockEntity.m_155573_(hopper.m_58904_(), hopper.m_58899_(),
                hopper.m_58900_(), hopper);
    }

    /**
     * Throws IllegalStateException with the given message when the condition is false.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
