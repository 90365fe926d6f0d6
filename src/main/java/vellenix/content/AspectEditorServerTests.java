/*
 * Runs one game test that writes two editor aspect packs into the world's pack folder, appends
 * them to the pack selection in use, and checks that the saved definitions reach item, block,
 * entity and client-side resolution. The selection-change callbacks are wrapped in server.execute,
 * so the checks and the world edits run on the server thread. The original selection is always
 * restored before the test ends. Fixture directories are archived only after that restore
 * succeeds, and then the baseline values are checked again. Any exception in the checks takes the
 * same restore path and fails the test.
 */
package vellenix.content;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectEditorServer;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorPackStore;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchRules;
import vellenix.research.ScanTargetResolver;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AspectEditorServerTests {
    /**
     * The timeout is long because the test waits for two asynchronous pack-selection changes, one
     * to enable the fixtures and one to restore.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void aspectEditorSavesReloadsAndSynchronizes(GameTestHelper helper) throws Exception {
        var server = helper.m_177100_().m_7654_();
        var source = server.m_129893_();
        var command = server.m_129892_().m_82094_().getRoot()
                .getChild("thaumcraft").getChild("aspecteditor");
        // The same command node is tested with the source at 0 and at 2, and only the level-2
        // source may be accepted.
        helper.m_246336_(!command.canUse(source.m_81325_(0))
                && command.canUse(source.m_81325_(2)), "Editor command requires operator level 2");
        helper.m_246336_(!AspectEditorServer.authorized(null), "Missing sender is rejected");
        // The selection is copied into a new list so that both restore paths return to the state
        // from before this test, even after the manager changes.
        var previous = new ArrayList<>(server.m_129891_().m_10523_());
        // The pig is resolved before any fixture pack is enabled, so its identity and aspects
        // serve as the baseline for the later checks.
        var pig = EntityType.f_20510_.m_20615_(helper.m_177100_());
        var pigBefore = EntityAspects.resolve(pig).orElseThrow();
        var root = server.m_129843_(LevelResource.f_78180_);
        // The first pack gives the pearl aer 12, and the second pack lists the pearl with an empty
        // map. The checks below expect the empty entry to win, so the pearl must resolve to no
        // aspects once both packs are active.
        var first = EditorPackStore.write(root, "first_test", "TC4Tester", new EditorDefinitions(Map.of(
                "item:minecraft:ender_pearl", Map.of("aer", 12)), 0L), EditorResources.server().order());
        // The second pack is written with the first pack's order value rather than the server's
        // order. Each of its entries is checked further down: the block at 127 aer, the fallback
        // item at 19 ignis, the pig at 37 aer, and the cow as an explicit empty map.
        var second = EditorPackStore.write(root, "second_test", "TC4Tester", new EditorDefinitions(Map.of(
                "item:minecraft:ender_pearl", Map.of(), "block:minecraft:end_portal", Map.of("aer", 127),
                "item:minecraft:sculk_catalyst", Map.of("ignis", 19),
                "item:minecraft:brown_mushroom_block", Map.of("aer", 88),
                "entity:minecraft:pig", Map.of("aer", 37), "entity:minecraft:cow", Map.of()), 0L),
                first.order());
        server.m_129891_().m_10506_();
        var selected = new ArrayList<>(previous);
        selected.add(second.packId());
        selected.add(first.packId());
        // An error from the selection change becomes an IllegalStateException so that it reaches
        // the catch block, which restores the selection.
        server.m_129861_(selected).whenComplete((ignored, error) -> server.execute(() -> {
            try {
                if (error != null) throw new IllegalStateException(error);
                var pearl = new ItemStack(Items.f_42584_);
                helper.m_246336_(ItemStackAspects.resolve(pearl).orElseThrow().isEmpty(),
                        "Saved explicit-empty wins; recipes cannot resurrect it");
                // This builds the evaluator from the server snapshot, as a remote client would.
                // Its tag lookup resolves the item id in the item registry and tests membership of
                // the named tag.
                var data = new AspectCalculationData(ServerAspectData.snapshot(), TCAspects.catalog(),
                        (id, tag) -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)).m_204114_()
                                .m_203656_(ItemTags.create(ResourceLocation.parse(tag))));
                helper.m_246336_(ItemStackAspects.resolve(pearl, data).orElseThrow().isEmpty(),
                        "Remote-client evaluator shares saved empty definition");
                // The block is placed at a relative position inside the test area, and its scan
                // must report exactly 127 aer, taken straight from the saved block definition.
                var pos = helper.m_177449_(new BlockPos(1, 2, 1));
                helper.m_177100_().m_7731_(pos, Blocks.f_50257_.m_49966_(), 2);
                helper.m_246336_(ScanTargetResolver.block(helper.m_177100_(), pos).orElseThrow().aspects()
                        .amount(TCAspects.catalog().require("aer")) == 127, "No-item block override reaches real scanning without legacy cap");
                helper.m_246336_(data.editor().get("block:minecraft:end_portal").orElseThrow().get("aer") == 127,
                        "Block definition synchronizes to client");
                helper.m_246336_(!Blocks.f_50257_.m_49966_().m_60795_()
                        && Blocks.f_50257_.m_5456_() == Items.f_41852_,
                        "End portal is included by technical-block enumeration");
                // The block placed here must have no scan-target mapping, which the next check
                // confirms, so that scanning it falls back to the item carrying the 19 ignis
                // definition.
                var fallbackPos = helper.m_177449_(new BlockPos(2, 2, 1));
                helper.m_177100_().m_7731_(fallbackPos, Blocks.f_220857_.m_49966_(), 2);
                helper.m_246336_(BlockScanTargets.target(Blocks.f_220857_.m_49966_()).isEmpty(),
                        "Test block exercises unmapped fallback");
                var blockScan = ScanTargetResolver.block(helper.m_177100_(), fallbackPos).orElseThrow();
                var itemScan = ScanTargetResolver.inventory(new ItemStack(Items.f_220194_)).orElseThrow();
                // The fallback must match the item scan in three ways: the full amount view, the
                // 19 ignis, and the scan identity.
                helper.m_246336_(blockScan.aspects().view().equals(itemScan.aspects().view())
                                && blockScan.aspects().amount(TCAspects.catalog().require("ignis")) == 19
                                && blockScan.identity().equals(itemScan.identity()),
                        "Unmapped block uses item scan amounts and identity");
                // Both casts assume item clues, and any other clue type throws into the catch
                // path. Each item trigger of every research is then checked against both clues,
                // which must agree.
                var blockClue = (ResearchRules.ItemClue) blockScan.clue().orElseThrow();
                var itemClue = (ResearchRules.ItemClue) itemScan.clue().orElseThrow();
                for (var research : ResearchCatalogs.catalog().all())
                    for (var trigger : research.triggers().items().orElse(List.of()))
                        helper.m_246336_(blockClue.matches().test(trigger) == itemClue.matches().test(trigger),
                                "Fallback clue matches item clue behavior: " + research.key());
                // Replacing the fallback block with one that already has a mapping checks that the
                // mapped item's aspects take priority over the fallback.
                helper.m_177100_().m_7731_(fallbackPos, Blocks.f_50180_.m_49966_(), 2);
                helper.m_246336_(ScanTargetResolver.block(helper.m_177100_(), fallbackPos).orElseThrow()
                        .aspects().view().equals(ItemStackAspects.resolve(new ItemStack(Items.f_41952_)).orElseThrow().view()),
                        "Existing picked-item mapping wins over default fallback");
                // The pig keeps its legacy identity from before the packs were enabled, while its
                // values become exactly aer 37.
                var pigAfter = EntityAspects.resolve(pig).orElseThrow();
                helper.m_246336_(pigAfter.legacyIdentity().equals(pigBefore.legacyIdentity())
                                && EditorDefinitions.values(pigAfter.aspects()).equals(Map.of("aer", 37)),
                        "Entity edit changes values but retains scan identity");
                helper.m_246336_(ScanTargetResolver.entity(pig).orElseThrow().aspects().amount(
                        TCAspects.catalog().require("aer")) == 37, "Entity scan sees saved definition");
                // The cow's empty definition must make its scan empty, even though the entity
                // would have aspects without it.
                var cow = EntityType.f_20557_.m_20615_(helper.m_177100_());
                helper.m_246336_(ScanTargetResolver.entity(cow).orElseThrow().aspects().isEmpty(),
                        "Explicit empty entity overrides base and contributions");
                // On the client-side data, the editor entry carries the draft value of 37, while
                // the entity preview still shows the baseline the pig had before the packs.
                helper.m_246336_(data.editor().get("entity:minecraft:pig").orElseThrow().get("aer") == 37
                        && data.entities().preview("minecraft:pig").orElseThrow().view().equals(pigBefore.aspects().view()),
                        "Client receives entity draft override and baseline definitions");
                helper.m_246336_(server.m_129891_().m_10523_().contains(second.packId()),
                        "New save enabled in world");
                // The fixture directories are moved only after the previous selection is back in
                // place, so no enabled pack loses its files. The pearl and pig checks then prove
                // that the baseline values return.
                server.m_129861_(previous).whenComplete((ignored2, restore) -> server.execute(() ->
                        helper.m_177306_(1, () -> {
                            if (restore != null) helper.m_177284_("Restore failed: " + restore);
                            else {
                                archiveFixturePacks(helper, first, second);
                                helper.m_246336_(!ItemStackAspects.resolve(pearl).orElseThrow().isEmpty(),
                                        "Disabling editor packs restores baseline and resets caches");
                                helper.m_246336_(EntityAspects.resolve(pig).orElseThrow().aspects()
                                                .view().equals(pigBefore.aspects().view()),
                                        "Disabling pack restores entity defaults");
                                pass("save-reload-sync-block-fallback-entities");
                                helper.m_177412_();
                            }
                        })));
            } catch (Exception failure) {
                // If the restore itself fails, the directories are left in place, because they may
                // still be selected.
                VelleNix.LOGGER.error("TC_EDITOR_FAIL", failure);
                server.m_129861_(previous).whenComplete((ignored2, restore) -> server.execute(() ->
                        helper.m_177306_(1, () -> {
                            if (restore == null) archiveFixturePacks(helper, first, second);
                            helper.m_177284_("Editor integration failed: " + failure);
                        })));
            }
        }));
    }

    /**
     * For each pack directory P, the archive is a folder named validation-editor-pack-archive next
     * to P's parent. A random UUID is added to each name so that repeated runs never collide.
     * Directories that no longer exist are skipped. An IOException fails the test, and packs
     * already moved stay moved. The method needs at least one pack, because it reads packs[0].
     */
    private static void archiveFixturePacks(GameTestHelper test, EditorPackStore.Saved... packs) {
        try {
            var archive = packs[0].directory().getParent().resolveSibling("validation-editor-pack-archive");
            Files.createDirectories(archive);
            for (var pack : packs)
                if (Files.exists(pack.directory()))
                    Files.move(pack.directory(),
                            archive.resolve(pack.directory().getFileName() + "-" + UUID.randomUUID()));
        } catch (IOException failure) {
            test.m_177284_("Could not archive editor fixture packs: " + failure);
        }
    }

    /**
     * Writes a fixed marker with the scenario name to the log, which can be searched in the
     * output.
     */
    private static void pass(String value) {
        VelleNix.LOGGER.info("TC_EDITOR_PASS {}", value);
    }
}
