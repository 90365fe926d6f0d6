/*
 * Runs a server-side self-check of scan aiming by building a fixed arrangement of blocks and
 * entities east of the origin near y=200 and asserting what ScanTargetSelector picks. `verify`
 * moves one fake player, changes the world step by step and calls `resolve` or `pointedEntity`
 * after each change; `require` turns any wrong answer into an exception. Both the block range and
 * the spawned entities are recorded as the test goes, so the finally block can restore air and
 * remove the entities whether the run passes or fails.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetSelector;

class ScanAimingDebugCommands {
    /**
     * A name-based UUID from a fixed string gives the fake player the same profile on every run.
     */
    private static final UUID FIXTURE = UUID.nameUUIDFromBytes(
            "vellenix:validation:scan_aiming:v1".getBytes(StandardCharsets.UTF_8));

    private ScanAimingDebugCommands() {}

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("scan_aiming").then(Commands.m_82127_("verify")
                .executes(context -> verify(context.getSource())));
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Throws if the item's default stack has no scan hash, so a missing hash fails the check
     * rather than comparing as null.
     */
    private static String hash(Item item) {
        return Integer.toString(ItemStackAspects.scanHash(new ItemStack(item)).orElseThrow());
    }

    /**
     * Returns 1 when every check passes and 0 after reporting the first failure, which suits a
     * Brigadier command result.
     */
    private static int verify(CommandSourceStack source) {
        ServerLevel level = source.m_81377_().m_129783_();
        ArrayList<BlockPos> positions = new ArrayList<>();
        // Covers x 0..12 and y 200..202 at z=0, which is 39 cells and every cell the later steps
        // write to, so the finally block can reset them all.
        for (int x = 0; x <= 12; x++) for (int y = 200; y <= 202; y++) {
            BlockPos position = new BlockPos(x, y, 0);
            // Refuses to run over unloaded or non-air cells, because cleanup sets every cell back
            // to air and would otherwise erase real blocks.
            require(level.m_46805_(position) && level.m_8055_(position).m_60795_(),
                    "Aiming fixture requires loaded air: " + position);
            positions.add(position);
        }
        ArrayList<Entity> entities = new ArrayList<>();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(FIXTURE, "TC4AimFixture"));
        player.m_21153_(player.m_21233_());
        // Standing at x=0.5 with yaw -90 points the player's view along +x through the y=201 row,
        // where `block`, `boundary` and `distant` sit.
        player.m_6034_(0.5, 200.0, 0.5);
        player.m_146922_(-90.0F);
        player.m_5616_(90.0F);
        player.m_146926_(0.0F);
        BlockPos block = new BlockPos(3, 201, 0);
        BlockPos distant = new BlockPos(6, 201, 0);
        BlockPos boundary = new BlockPos(5, 201, 0);
        try {
            level.m_7731_(block, Blocks.f_50058_.m_49966_(), 2);
            require(ScanTargetSelector.resolve(player).orElseThrow().identity().orElseThrow()
                    .equals(hash(Items.f_41904_)), "Nearby glass not selected");
            level.m_7731_(block, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(distant, Blocks.f_50058_.m_49966_(), 2);
            // The near face of `distant` is at x=6, which is 5.5 from the eye at x=0.5, so it lies
            // past the five-block limit.
            require(ScanTargetSelector.resolve(player).isEmpty(), "Block beyond five blocks selected");
            level.m_7731_(distant, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(boundary, Blocks.f_50058_.m_49966_(), 2);
            require(ScanTargetSelector.resolve(player).isPresent(), "Block within five-block range missed");
            // Moving to x=0 puts the face of `boundary` at x=5 exactly 5.0 away, so this checks
            // the endpoint itself; the next step at x=-0.001 makes it 5.001.
            player.m_6034_(0.0, 200.0, 0.5);
            require(ScanTargetSelector.resolve(player).isPresent(), "Exact five-block endpoint missed");
            player.m_6034_(-0.001, 200.0, 0.5);
            require(ScanTargetSelector.resolve(player).isEmpty(), "Block just outside five-block range selected");
            // A higher eye sends the ray near the top of the y=201 cell, so only a fluid whose
            // bounds fill the whole cell is hit.
            player.m_6034_(0.5, 200.35, 0.5);
            level.m_7731_(boundary, Blocks.f_50016_.m_49966_(), 2);

            level.m_7731_(block, Blocks.f_49990_.m_49966_(), 2);
            require(ScanTargetSelector.resolve(player).orElseThrow().continuity()
                    .equals(new ScanTarget.Block("minecraft:water", 0)), "Source water full-height bounds missed");
            // The same fluid with its level property set to 1 must give no target at all.
            level.m_7731_(block, Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 1), 2);
            require(ScanTargetSelector.resolve(player).isEmpty(), "Flowing water was targeted");
            level.m_7731_(block, Blocks.f_49991_.m_49966_(), 2);
            require(ScanTargetSelector.resolve(player).orElseThrow().continuity()
                    .equals(new ScanTarget.Block("minecraft:lava", 0)), "Source lava missed");
            level.m_7731_(block, Blocks.f_49991_.m_49966_().m_61124_(LiquidBlock.f_54688_, 1), 2);
            require(ScanTargetSelector.resolve(player).isEmpty(), "Flowing lava was targeted");

            // Resets the eye height so the ray passes through the middle of the row again.
            player.m_6034_(0.5, 200.0, 0.5);
            ItemEntity dropped = new ItemEntity(level, 5.5, 201.5, 0.5,
                    new ItemStack(Items.f_42749_));
            dropped.m_20242_(true);
            dropped.m_20256_(Vec3.f_82478_);
            entities.add(dropped);
            // The entity goes into `entities` before it is spawned, so cleanup removes it even if
            // spawning or a later check fails.
            require(level.m_7967_(dropped), "Could not create aiming item entity");
            level.m_7731_(block, Blocks.f_49990_.m_49966_(), 2);
            // With the fluid between player and item, the entity must still be hit, and `resolve`
            // must prefer it over the fluid.
            require(ScanTargetSelector.pointedEntity(player).orElseThrow() == dropped,
                    "Water incorrectly occluded entity LOS");
            require(ScanTargetSelector.resolve(player).orElseThrow().identity().orElseThrow()
                    .equals(hash(Items.f_42749_)), "Entity did not take precedence over water");
            // A colliding block now stands in front of the item, so no entity may be pointed at
            // and `resolve` falls back to that block.
            level.m_7731_(block, Blocks.f_50069_.m_49966_(), 2);
            require(ScanTargetSelector.pointedEntity(player).isEmpty(),
                    "Entity behind solid wall selected");
            require(ScanTargetSelector.resolve(player).orElseThrow().identity().orElseThrow()
                    .equals(hash(Items.f_41905_)), "Occluding block not selected");
            // A block is placed beneath `block` before the non-colliding block goes in; both cells
            // are cleared again after the check.
            level.m_7731_(block.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
            level.m_7731_(block, Blocks.f_50081_.m_49966_(), 2);
            require(ScanTargetSelector.pointedEntity(player).orElseThrow() == dropped,
                    "Noncolliding torch occluded entity LOS");
            level.m_7731_(block, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(block.m_7495_(), Blocks.f_50016_.m_49966_(), 2);

            // At x=8.5 the item is beyond the five-block block reach but must still be found as an
            // entity.
            dropped.m_6034_(8.5, 201.5, 0.5);
            require(ScanTargetSelector.pointedEntity(player).orElseThrow() == dropped,
                    "Entity beyond block reach but within entity reach missed");
            dropped.m_6034_(12.0, 201.5, 0.5);
            require(ScanTargetSelector.pointedEntity(player).isEmpty(),
                    "Entity beyond ray selected");
            // Shifting the item sideways to z=1.0 takes its box off the ray at z=0.5; it may be
            // found only if the search area were widened by a pick radius.
            dropped.m_6034_(8.5, 201.5, 1.0);
            require(ScanTargetSelector.pointedEntity(player).isEmpty(),
                    "Broad phase was incorrectly expanded by pick radius");
            dropped.m_6034_(3.5, 201.5, 0.5);
            ItemEntity farther = new ItemEntity(level, 8.5, 201.5, 0.5,
                    new ItemStack(Items.f_41830_));
            entities.add(farther);
            require(level.m_7967_(farther), "Could not create second aiming entity");
            // With items at x=3.5 and x=8.5 on the same ray, the nearer one must be returned.
            require(ScanTargetSelector.pointedEntity(player).orElseThrow() == dropped,
                    "Nearer entity did not win");
            level.m_7731_(boundary, Blocks.f_50058_.m_49966_(), 2);
            ScanTarget selected = ScanTargetSelector.resolve(player).orElseThrow();
            PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
            // Records the selected entity as already scanned, so `canTrack` must now refuse it.
            knowledge.rememberScan(selected.kind(), PlayerKnowledge.ScanMode.THAUMOMETER.key(
                    selected.identity().orElseThrow()));
            require(!selected.canTrack(knowledge, PlayerKnowledge.ScanMode.THAUMOMETER),
                    "Repeated entity was not rejected");
            // Even when refused, the entity stays the target; `resolve` must not pass through to
            // the block at `boundary` behind it.
            require(ScanTargetSelector.resolve(player).orElseThrow().continuity()
                    .equals(selected.continuity()), "Rejected entity incorrectly fell through to block behind it");
            // The items are discarded and the boundary block cleared so that only the pig can be
            // hit.
            dropped.m_146870_();
            farther.m_146870_();
            level.m_7731_(boundary, Blocks.f_50016_.m_49966_(), 2);
            Pig pig = EntityType.f_20510_.m_20615_(level);
            entities.add(pig);
            pig.m_21557_(true);
            // Standing the pig at x=0.8, right against the player's eye, checks that targets
            // closer than half a block are ignored.
            pig.m_6034_(0.8, 200.0, 0.5);
            require(level.m_7967_(pig), "Could not create near-range entity");
            require(ScanTargetSelector.pointedEntity(player).isEmpty(),
                    "Entity within half-block minimum selected");
            source.m_288197_(() -> Component.m_237113_(
                    "Scan aiming checks passed: 5/10-block ranges and exact endpoint; source/full-height/flowing fluids; entity precedence; solid/torch/water LOS; noncollidable dropped items; unexpanded broad phase; nearest ordering; no repeated-target fallback; half-block minimum."), false);
            return 1;
        } catch (RuntimeException failure) {
            VelleNix.LOGGER.error("Scan aiming fixture failed", failure);
            source.m_81352_(Component.m_237113_("Scan aiming fixture failed: " + failure.getMessage()));
            return 0;
        } finally {
            // Runs on success and on failure alike, so the world goes back to the state the
            // loaded-air check required.
            entities.forEach(Entity::m_146870_);
            for (BlockPos position : positions) level.m_7731_(position, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
