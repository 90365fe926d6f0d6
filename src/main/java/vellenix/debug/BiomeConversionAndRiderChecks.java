/*
 * Runs a one-shot debug check from a command source against a fixed, already loaded test column,
 * returning 1 on pass and 0 otherwise. It first copies every section's biome grid and snapshots
 * the block at the test position, then checks node biome conversion for three targets, a crab
 * riding a fake player, completion packets for every research entry and the hungry chest's eat
 * animation. Every check throws through require, so the first failure skips the rest and lands in
 * the catch. The finally block always removes the entities, restores the block and writes the
 * copied biome grids back, whether the checks passed or failed.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;

import vellenix.VelleNix;
import vellenix.content.HungryChestBlockEntity;
import vellenix.content.TCArcane;
import vellenix.content.TCBiomes;
import vellenix.content.TCEntities;
import vellenix.content.WorldBiomeChanges;
import vellenix.network.ResearchCompletionPacket;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchProgression;

public class BiomeConversionAndRiderChecks {
    /**
     * Returns 0 without changing anything when the area is not loaded; once past that test, every
     * path reaches the finally block's restore.
     */
    public static int verify(CommandSourceStack source) {
        var level = source.m_81372_();
        // The surface samples sit at pos+8 (y 208) and the cave samples at pos-40 (y 160), so the
        // two layers are 48 blocks apart in one column.
        var pos = new BlockPos(360, 200, 360);
        if (!level.m_46805_(pos)) {
            source.m_81352_(Component.m_237113_("Load the test area first"));
            return 0;
        }
        var chunk = level.m_46745_(pos);
        var sections = new ArrayList<List<Holder<Biome>>>();
        // Each section holds a 4x4x4 grid of cells, saved in y, z, x order so a cell's index is
        // y*16+z*4+x; for example x=1, y=2, z=3 sits at 32+12+1=45. The finally block reads the
        // list back with the same formula.
        for (var section : chunk.m_7103_()) {
            var values = new ArrayList<Holder<Biome>>();
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 4; z++)
                    for (int x = 0; x < 4; x++) values.add(section.m_204433_(x, y, z));
            sections.add(values);
        }
        // Covers only the single block at pos, which is the block set on the first line of the
        // try.
        var backup = BlockSnapshot.create(level.m_46472_(), level, pos);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Crab0919"));
        var crab = TCEntities.ELDRITCH_CRAB.get().m_20615_(level);
        try {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            // Each half resets the whole column to the base biome first, so a biome left by an
            // earlier target or the other half cannot satisfy the "missing" checks.
            for (var target : List.of(TCBiomes.TAINTED_LAND, TCBiomes.EERIE, TCBiomes.MAGICAL_FOREST)) {
                WorldBiomeChanges.changeColumn(level, pos, Biomes.f_48202_);
                require(WorldBiomeChanges.changeNodeBiome(level, pos.m_6630_(8), pos.m_6630_(8), target), "Surface conversion failed");
                require(level.m_7062_().m_204216_(pos.m_6625_(40)).m_203565_(Biomes.f_48202_), "Surface node changed cave");
                require(level.m_7062_().m_204216_(pos.m_6630_(8)).m_203565_(target), "Surface biome missing");
                WorldBiomeChanges.changeColumn(level, pos, Biomes.f_48202_);
                require(WorldBiomeChanges.changeNodeBiome(level, pos.m_6625_(40), pos.m_6625_(40), target), "Cave conversion failed");
                require(level.m_7062_().m_204216_(pos.m_6630_(8)).m_203565_(Biomes.f_48202_), "Cave node changed surface");
                require(level.m_7062_().m_204216_(pos.m_6625_(40)).m_203565_(target), "Cave biome missing");
            }
            // The crab is created before the try and may be null; this check fails the run, and
            // the finally block guards its cleanup the same way.
            require(crab != null, "Cannot create crab");
            player.m_6034_(360, 220, 360);
            require(crab.m_7998_(player, true), "Mount failed");
            // The two history sets get distinct values, 360/220/360 and 359/219/359, so the crab's
            // copied fields show which one each came from after the player moves to 370/222/365.
            player.f_19790_ = 360; player.f_19791_ = 220; player.f_19792_ = 360;
            player.f_19854_ = 359; player.f_19855_ = 219; player.f_19856_ = 359;
            player.m_6034_(370, 222, 365);
            crab.synchronizePassengerPosition();
            // The crab's expected height is the player's y plus this offset; for example, the
            // current y must be 222+offset and the first history y 220+offset, within 0.00001.
            var offset = player.m_6048_() + crab.m_6049_();
            require(crab.m_20185_() == 370 && crab.m_20189_() == 365 && Math.abs(crab.m_20186_() - 222 - offset) < 0.00001, "Crab current position wrong");
            require(crab.f_19790_ == 360 && crab.f_19854_ == 359 && Math.abs(crab.f_19791_ - 220 - offset) < 0.00001, "Crab interpolation histories wrong");
            int checked = 0;
            for (var research : ResearchCatalogs.catalog().all()) {
                var packet = ResearchCompletionPacket.from(new ResearchProgression.Completion(research.key(), 0, 0));
                require(packet.key().equals(research.key()), "Research key changed case");
                checked++;
            }
            // The chest is built standalone rather than placed in the level, and its static tick
            // is driven by hand; the lid must read exactly 0.2 right after the event and 0 after
            // two ticks.
            var chest = new HungryChestBlockEntity(pos, TCArcane.HUNGRY_CHEST.get().m_49966_());
            chest.m_7531_(2, 2);
            require(chest.lid == 0.2F, "Eat opening not legacy 0.2");
            HungryChestBlockEntity.tick(level, pos, chest.m_58900_(), chest);
            HungryChestBlockEntity.tick(level, pos, chest.m_58900_(), chest);
            require(chest.lid == 0F, "Eat did not close in two ticks");
            source.m_288197_(() -> Component.m_237113_("0919_2 PASSED: three biome targets preserve surface/caves, moving passenger histories, all research completion icons, two-tick chest eating."), false);
            VelleNix.LOGGER.info("0919_2 PASSED; {} research completion packets constructed", checked);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("0919_2 FAILED: " + e));
            VelleNix.LOGGER.error("0919_2 FAILED", e);
            return 0;
        } finally {
            // The crab is handled first, then the player, then the block snapshot (force true,
            // neighbour notification false), and the biomes last.
            if (crab != null) { crab.m_8127_(); crab.m_146870_(); }
            player.m_146870_();
            backup.restore(true, false);
            // Write the saved 4x4x4 biome grid of each section back into the chunk
            for (int si = 0; si < chunk.m_7103_().length; si++) {
                var values = sections.get(si);
                // The & 3 masks bring whatever quart coordinates the resolver passes back into the
                // 0–3 range of the saved list. The quart origin comes from the chunk position and
                // each section's bottom.
                chunk.m_7103_()[si].m_280631_((x, y, z, sampler) -> values.get((y & 3) * 16 + (z & 3) * 4 + (x & 3)),
                        level.m_7726_().m_214994_().m_224579_(), QuartPos.m_175400_(chunk.m_7697_().m_45604_()),
                        QuartPos.m_175404_(chunk.m_151568_(si)),
                        QuartPos.m_175400_(chunk.m_7697_().m_45605_()));
            }
            chunk.m_8092_(true);
            level.m_7726_().f_8325_.m_274524_(List.of(chunk));
        }
    }

    /**
     * Throws IllegalStateException with the message; verify catches it, reports the failure and
     * returns 0.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
