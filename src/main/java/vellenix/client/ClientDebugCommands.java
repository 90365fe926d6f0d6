/*
 * Registers the client-side tcclient command with four subcommands for inspecting synchronized
 * state. knowledge prints the client knowledge snapshot and per-aspect pools. book_text_check lays
 * out every bundled research text page and checks that its illustrations resolve. config echoes
 * three server config values as held on the client. use queues a ClientUseTest for 1 to 40 ticks.
 * Each executes block returns a number as the command's result.
 */
package vellenix.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.config.TCConfig;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPages;
import vellenix.research.sync.KnowledgeDiagnostics;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientDebugCommands {
    private ClientDebugCommands() {}

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("tcclient")
                .then(Commands.m_82127_("knowledge").executes(context -> {
                    // The snapshot is read once, so both messages describe the same snapshot.
                    Optional<PlayerKnowledge> state = ClientKnowledge.snapshot();
                    context.getSource().m_288197_(() -> Component.m_237113_(state
                            .map(knowledge -> "Client knowledge: " + KnowledgeDiagnostics.describe(knowledge))
                            .orElse("Client knowledge: awaiting synchronization")), false);
                    // Pools are listed only for known aspects, in the map's order, as tag=pool.
                    state.ifPresent(knowledge -> context.getSource().m_288197_(() -> Component.m_237113_(
                            "Pools: " + knowledge.knownAspects().entrySet().stream()
                                    .map(entry -> entry.getKey().tag() + "=" + knowledge.pool(entry.getKey()))
                                    .toList()), false));
                    // Returns 1 when a snapshot exists and 0 while synchronization is still
                    // awaited.
                    return state.isPresent() ? 1 : 0;
                }))
                .then(Commands.m_82127_("book_text_check").executes(context -> {
                    Minecraft minecraft = Minecraft.m_91087_(); int count = 0;
                    int maximumHeight = 0; ArrayList<String> tall = new ArrayList<>();
                    for (Map.Entry<String, List<ResearchPage>> entry
                            : ResearchPages.bundled().entries().entrySet())
                        for (int pageIndex = 0; pageIndex < entry.getValue().size(); pageIndex++) {
                            ResearchPage page = entry.getValue().get(pageIndex);
                            // Pages without text are skipped and are not counted.
                            if (page.text().isEmpty()) continue;
                            String key = page.text().get();
                            // When I18n.m_118936_(key) is false, the raw key itself is laid out
                            // and measured.
                            String text = I18n.m_118936_(key) ? I18n.m_118938_(key) : key;
                            // 139px text width; pages taller than 181px are reported
                            ResearchBookText.Layout layout = ResearchBookText.layout(
                                    minecraft.f_91062_, text, 139);
                            maximumHeight = Math.max(maximumHeight, layout.height());
                            // For example, page index 2 of entry X measuring 190px is recorded as
                            // X:2=190.
                            if (layout.height() > 181)
                                tall.add(entry.getKey() + ":" + pageIndex + "=" + layout.height());
                            for (ResearchBookText.Element element : layout.elements())
                                if (element instanceof ResearchBookText.Illustration illustration) {
                                    net.minecraft.resources.ResourceLocation location =
                                            net.minecraft.resources.ResourceLocation.parse(
                                                    illustration.picture().texture());
                                    // The first missing image throws out of the command, so
                                    // neither the summary nor the log line is produced.
                                    if (minecraft.m_91098_().m_213713_(location).isEmpty())
                                        throw new IllegalStateException("Missing book image " + location);
                                }
                            // count is the number of text pages laid out, and it becomes the
                            // command's result.
                            count++;
                        }
                    String result = "Native book text layout checked: " + count
                            + " text pages; max height=" + maximumHeight
                            + "; pages above 181px=" + tall
                            + "; layout/resource check only, visual rendering remains to be verified";
                    VelleNix.LOGGER.info(result);
                    context.getSource().m_288197_(() -> Component.m_237113_(result), false); return count;
                }))
                .then(Commands.m_82127_("config").executes(context -> {
                    // Reads TCConfig.SERVER on the client, so it shows whatever values that config
                    // holds here.
                    TCConfig.Server config = TCConfig.SERVER;
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "Client received server config: research=" + config.researchDifficulty.get()
                                    + "; aspect_cap=" + config.aspectPoolSoftCap.get()
                                    + "; mirrors=" + config.allowMirrors.get()), false);
                    return 1;
                }))
                .then(Commands.m_82127_("use").then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 40))
                        .executes(context -> {
                            // The argument is already limited to 1..40 by its integer type; the
                            // reply and result use the value schedule() returns.
                            int ticks = ClientUseTest.schedule(IntegerArgumentType.getInteger(context, "ticks"));
                            context.getSource().m_288197_(() -> Component.m_237113_(
                                    "Use binding test queued for " + ticks + " ticks after chat closes"), false);
                            return ticks;
                        }))));
    }
}
