/*
 * Runs an ore survey over a square of chunks, spread across server ticks, through the ore_survey
 * start, status and cancel subcommands. Only one survey exists at a time, held in a static field.
 * The end-phase server tick handler advances it by one chunk per tick, first loading every chunk
 * and then counting blocks in each one. When the survey finishes, a handled failure occurs, the
 * server stops, or cancel is used, the field is cleared. A finished survey sends its report to the
 * starting source, logs it and appends it to ore-survey.txt.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.LegacyOreBlock;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class OreSurveyCommand {
    /**
     * Shared by the commands and the tick handler; null means no survey is running.
     */
    private static Survey active;

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("ore_survey")
                .then(Commands.m_82127_("cancel").executes(context -> {
                    active = null;
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(context -> {
                    // Returns 0 and sends nothing when no survey is running.
                    if (active != null) {
                        context.getSource().m_288197_(() -> Component.m_237113_(active.report()), false);
                    }
                    return active == null ? 0 : 1;
                }))
                .then(Commands.m_82127_("start").then(Commands
                .m_82129_("blocks", IntegerArgumentType.integer(16, 4096))
                .executes(context -> {
                    // Refuses to start a second survey while one exists, so the running survey's
                    // counts are never mixed.
                    if (active != null) {
                        context.getSource().m_81352_(Component.m_237113_("An ore survey is already running."));
                        return 0;
                    }
                    // The blocks argument is limited to 16 to 4096 by the command parser.
                    active = new Survey(context.getSource(),
                            IntegerArgumentType.getInteger(context, "blocks"));
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "Ore survey started at your current chunk. Generates and saves chunks; use a test world. "
                                    + active.report()), false);
                    return 1;
                })));
    }

    /**
     * Holds the survey state; it is advanced only by tick.
     */
    private static class Survey {
        final CommandSourceStack source;
        final ServerLevel level;
        final int startX;
        final int startZ;
        final int width;
        int generated;
        int counted;
        long stone;
        long deepslate;
        long solid;
        /**
         * One counter per ore metadata 1 to 6, at indices 0 to 5.
         */
        final long[] ores = new long[6];

        Survey(CommandSourceStack source, int blocks) {
            this.source = source;
            this.level = source.m_81372_();
            // The square starts at the chunk that holds the source position and extends toward +x
            // and +z; it is not centred on the source.
            ChunkPos p = new ChunkPos(BlockPos.m_274446_(source.m_81371_()));
            this.startX = p.f_45578_;
            this.startZ = p.f_45579_;
            // Rounds up to whole chunks, for example 100 blocks gives width 7, a 112x112 block
            // square of 49 chunks.
            this.width = (blocks + 15) / 16;
        }

        /**
         * Both ratios fall back to 0.0 when their divisor guard is zero; the second divides by
         * stone plus all ores.
         */
        String report() {
            return "Ore survey " + width * 16 + "x" + width * 16 + ": generated="
                    + generated + "/" + width * width + ", counted=" + counted
                    + ", ores=" + Arrays.toString(ores)
                    + ", stone=" + stone + ", deepslate=" + deepslate
                    + ", solid=" + solid
                    + ", ores/chunk=" + (counted == 0 ? 0.0 : (double)Arrays.stream(ores).sum() / counted)
                    + ", ores/(stone+ores)=" + (stone == 0 ? 0.0 : (double)Arrays.stream(ores).sum()
                            / (stone + Arrays.stream(ores).sum()));
        }

        /**
         * Returns true only on the call that finishes the survey; a width of 7 needs 49 loading
         * ticks, 49 counting ticks and one final tick.
         */
        boolean tick() {
            if (generated < width * width) {
                // Chunk index maps row by row: x = i % width, z = i / width, so with width 7 index
                // 10 is chunk (startX+3, startZ+1).
                int i = generated++;
                level.m_6325_(startX + i % width, startZ + i / width);
                return false;
            }
            // Counting starts only after every chunk has been requested once in the first phase.
            if (counted < width * width) {
                int i = counted++;
                LevelChunk chunk = level.m_6325_(startX + i % width, startZ + i / width);
                for (LevelChunkSection section : chunk.m_7103_()) {
                    // Sections that pass m_188008_ are skipped without reading any blocks.
                    if (section.m_188008_()) {
                        continue;
                    }
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = 0; y < 16; y++) {
                                BlockState state = section.m_62982_(x, y, z);
                                if (state.m_60713_(Blocks.f_50069_)) {
                                    stone++;
                                }
                                if (state.m_60713_(Blocks.f_152550_)) {
                                    deepslate++;
                                }
                                if (state.m_280296_()) {
                                    solid++;
                                }
                                // Only LegacyOreBlock instances with metadata 1 to 6 are counted;
                                // other metadata values are ignored.
                                if (state.m_60734_() instanceof LegacyOreBlock ore
                                        && ore.metadata() >= 1 && ore.metadata() <= 6) {
                                    ores[ore.metadata() - 1]++;
                                }
                            }
                        }
                    }
                }
                return false;
            }
            // The report is built once, so the message, the log line and the file line all match.
            String report = report();
            source.m_288197_(() -> Component.m_237113_(report), false);
            LogUtils.getLogger().info(report);
            try {
                // Appends to ore-survey.txt in the path the server resolves for this
                // LevelResource, creating the file if needed; a write failure is logged and the
                // survey still ends.
                Path path = level.m_7654_().m_129843_(LevelResource.f_78182_)
                        .resolve("ore-survey.txt");
                Files.writeString(path, report + System.lineSeparator(),
                        StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            } catch (IOException e) {
                LogUtils.getLogger().error("Could not save ore survey", e);
            }
            return true;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so each server tick advances the survey exactly once.
        if (event.phase == TickEvent.Phase.END && active != null) {
            try {
                if (active.tick()) {
                    active = null;
                }
            } catch (Exception e) {
                // Any exception during a step is logged and drops the survey instead of retrying
                // the same chunk on every tick.
                LogUtils.getLogger().error("Ore survey failed", e);
                active = null;
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Clears the survey on shutdown so it does not carry over to a later server.
        active = null;
    }
}
