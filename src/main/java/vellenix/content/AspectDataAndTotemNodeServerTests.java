/*
 * Game tests that check aspect data and aura node totems on a live server level. Two tests read
 * JSON aspect tables through the server resource manager, decode them with the aspect JSON
 * decoders, and compare every listed amount with what the resolvers return for a new entity or
 * item stack. A third walks the server aspect snapshot to tell runtime-inferred rows from bundled
 * explicit rows. The totem test rebuilds node block entities from their saved tags and ticks them
 * to exhaustion, and the label test copies a stack through a compound tag.
 */
package vellenix.content;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.sync.ServerAspectData;

import thaumcraft.api.golems.GolemApi;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AspectDataAndTotemNodeServerTests {
    @GameTest(template="wand_test_empty")
    public static void horizonsLegacyCreaturesAndAnimatedGolemsHaveTheirOwnAspects(GameTestHelper test)
            throws Exception {
        // Without the addon installed the test ends at once, so its checks run only when that
        // namespace exists.
        if(!ModList.get().isLoaded("thaumichorizons")){
            test.m_177412_();
            return;
        }
        // The table comes from the server's resource manager rather than the classpath, so
        // whatever the loaded resources supply is what gets checked; orElseThrow fails the test if
        // the file is absent.
        var resource=test.m_177100_().m_7654_().m_177941_()
                .m_213713_(ResourceLocation.parse("thaumichorizons:entity_aspects/legacy.json")).orElseThrow();
        try(var reader=resource.m_215508_()){
            for(var rule:EntityAspectJson.decode(JsonParser.parseReader(reader))){
                var type=ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(rule.entity()));
                test.m_246336_(type!=null,"Migrated entity exists: "+rule.entity());
                var entity=type.m_20615_(test.m_177100_());
                // A rule with a golem material configures the entity before resolving, so
                // resolution sees that material rather than a bare golem; the two nulls leave the
                // other options unset.
                if(rule.golemMaterial()!=null){
                    GolemApi.configure((GolemEntity)entity,ResourceLocation.parse(rule.golemMaterial()),null,null);
                }
                var found=EntityAspects.resolve(entity).orElseThrow().aspects();
                // Amounts must match exactly here, while the addon item test below accepts
                // anything at or above the listed value.
                for(var quantity:rule.aspects()){
                    test.m_246336_(found.amount(TCAspects.catalog().require(quantity.aspect()))==quantity.amount(),
                            "Entity aspect "+rule.entity()+" / "+quantity.aspect());
                }
                entity.m_146870_();
            }
        }
        test.m_177412_();
    }

    @GameTest(template="wand_test_empty")
    public static void restoredAddonAspectDefinitionsResolveInTheLoadedGame(GameTestHelper test) throws Exception {
        var manager = test.m_177100_().m_7654_().m_177941_();
        int checked = 0;
        // Each entry is a namespace:name pair: the namespace decides whether the addon is loaded,
        // and the name builds the path, e.g. automagy:explicit reads item_aspects/explicit.json.
        for (String source : List.of(
                "thaumic_tinkerer:explicit",
                "automagy:explicit",
                "thaumichorizons:explicit")) {
            var location = ResourceLocation.parse(source);
            // Sources for absent addons are skipped and add nothing to checked.
            if (!ModList.get().isLoaded(location.m_135827_())) continue;

            var resource = manager.m_213713_(
                    location.m_247449_("item_aspects/"+location.m_135815_()+".json")).orElseThrow();
            List<ItemAspectRule> rules;
            try (var reader = resource.m_215508_()) {
                rules = ItemAspectJson.decode(JsonParser.parseReader(reader));
            }
            // A loaded addon must supply a non-empty explicit table; an empty decode means the
            // restored data was lost.
            test.m_246336_(!rules.isEmpty(), "Loaded addon has its materialized explicit table: "+source);

            for (var rule : rules) {
                for (String itemId : rule.items()) {
                    var item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(itemId));
                    test.m_246336_(item != null && item != Items.f_41852_,
                            "Restored definition targets a real item: "+itemId);
                    var found = ItemStackAspects.resolve(new ItemStack(item)).orElseThrow();
                    for (var quantity : rule.aspects()) {
                        String tag = quantity.aspect();
                        // For the nether shard, the expected ignis amount is looked up under
                        // forbidden_magic:infernus when that namespace is loaded, and under ignis
                        // otherwise.
                        if (itemId.equals("thaumic_tinkerer:nether_shard") && tag.equals("ignis")
                                && ModList.get().isLoaded("forbidden_magic")) {
                            tag = "forbidden_magic:infernus";
                        }
                        // This is an at-least comparison, so amounts raised by other sources still
                        // pass; only a shortfall fails.
                        test.m_246336_(found.amount(TCAspects.catalog().require(tag)) >= quantity.amount(),
                                "Missing migrated aspect "+itemId+" / "+tag);
                    }
                    // Counts items rather than rules, so a rule listing three items adds three.
                    checked++;
                }
            }
        }
        // If none of the three namespaces is loaded, checked stays 0 and this condition fails, so
        // the test can't pass vacuously.
        test.m_246336_(checked > 0, "Run with at least one affected addon");
        test.m_177412_();
    }

    @GameTest(template="wand_test_empty")
    public static void generatedAddonDataIsLimitedButExplicitDataStaysComplete(GameTestHelper test) throws Exception {
        var directory = ServerAspectData.snapshot().directory("item_aspects");
        int checked = 0;
        // Limits are read once from the server settings, and every inferred rule below is measured
        // against them.
        var limits = InferenceLimits.server();
        for (var entry : directory.entrySet()) {
            for (var rule : ItemAspectJson.decode(entry.getValue())) {
                // Only the advanced inference entry may hold generated rows. Each one must be
                // flagged generated, have at most types() aspects, and have every amount at most
                // maximum(). With types 5 and maximum 10, a rule with six aspects, or any amount
                // of 11, fails.
                if (entry.getKey().equals("thaumcraft:advanced_inference")) {
                    test.m_246336_(rule.generated(),
                            "Runtime inferred data retains provenance: "+rule.items());
                    test.m_246336_(rule.aspects().size() <= limits.types()
                                    && rule.aspects().stream().allMatch(quantity -> quantity.amount() <= limits.maximum()),
                            "Runtime generated data obeys the loaded limits: "+rule.items());
                    checked++;
                } else {
                    // Every other directory entry is bundled data and must not be flagged
                    // generated.
                    test.m_246336_(!rule.generated(),
                            "Bundled materialized data remains explicit: "+entry.getKey());
                }
            }
        }
        // Zero here means inference was off or inferred nothing, and either way the limit checks
        // above never ran.
        test.m_246336_(checked > 0, "Run with advanced inference enabled and actual inferred items");

        if (ModList.get().isLoaded("automagy")) {
            var tome = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("automagy:enchanted_tome"));
            // The tome resolves to eight aspect entries, which shows that explicit data is not cut
            // to the inference limits.
            test.m_246336_(ItemStackAspects.resolve(new ItemStack(tome)).orElseThrow().size() == 8,
                    "Explicit enchanted tome keeps eight types");
        }
        test.m_177412_();
    }

    @GameTest(template="wand_test_empty")
    public static void emptyTotemNodesPreserveTheirColumnAfterReload(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // The column base is placed relative to the test structure, so the absolute positions
        // depend on where the test runs.
        BlockPos bottom = test.m_177449_(new BlockPos(3, 2, 3));
        level.m_46597_(bottom, TCArcane.OBSIDIAN_TOTEM.get().m_49966_());
        // Each of the three blocks above the base becomes a node totem. Its tag is captured, its
        // block entity removed, and a new one built from that tag, so the checks below apply to
        // the restored node.
        for (int offset = 1; offset <= 3; offset++) {
            BlockPos pos = bottom.m_6630_(offset);
            level.m_46597_(pos, TCArcane.OBSIDIAN_NODE_TOTEM.get().m_49966_());
            var node = (AuraNodeBlockEntity)level.m_7702_(pos);
            CompoundTag saved = node.m_187480_();
            level.m_46747_(pos);
            var restored = (AuraNodeBlockEntity)BlockEntity.m_155241_(
                    pos, level.m_8055_(pos), saved);
            level.m_151523_(restored);

            // The restored instance is ticked directly 1200 times, enough that each node is
            // expected to be exhausted by the end.
            for (int tick = 0; tick < 1200; tick++) restored.tick();
            // After exhaustion the position must hold a plain obsidian totem and no block entity.
            test.m_246336_(level.m_8055_(pos).m_60713_(TCArcane.OBSIDIAN_TOTEM.get()),
                    "An exhausted node must retain its physical totem at height "+offset);
            test.m_246336_(level.m_7702_(pos)==null, "Exhausted carrier no longer ticks as a node");
        }
        // Offsets 0 to 3 cover the original base plus the three former nodes, four blocks in all.
        for (int offset=0; offset<=3; offset++) {
            test.m_246336_(level.m_8055_(bottom.m_6630_(offset)).m_60713_(TCArcane.OBSIDIAN_TOTEM.get()),
                    "All four column blocks survive");
        }

        // A bare aura node four blocks from the column serves as the contrast case: with no totem
        // around it, exhaustion removes the block.
        BlockPos isolated = bottom.m_122030_(4);
        level.m_46597_(isolated, TCArcane.AURA_NODE.get().m_49966_());
        var node = (AuraNodeBlockEntity)level.m_7702_(isolated);
        for (int tick = 0; tick < 1200; tick++) node.tick();
        test.m_246336_(level.m_8055_(isolated).m_60795_(),
                "Uncontained exhausted nodes still disappear");
        test.m_177412_();
    }

    @GameTest(template="wand_test_empty")
    public static void jarLabelKeepsSelectedZeroAmountAspectThroughSerialization(GameTestHelper test) {
        var item = TCItems.JAR_LABEL.get();
        var stack = new ItemStack(item);
        var aspect = TCAspects.catalog().require("praecantatio");
        // A zero amount is stored on purpose: the label records that this aspect was chosen even
        // though it holds none.
        item.setStoredAspects(stack, new AspectAmounts().add(aspect, 0));

        // Only the copy rebuilt from the saved tag is checked, so writing and reading the tag must
        // keep the zero entry.
        var copy = ItemStack.m_41712_(stack.m_41739_(new CompoundTag()));
        // Exactly one entry, praecantatio, must remain; a dropped zero entry would read back as an
        // empty label.
        test.m_246336_(item.storedAspects(copy).contains(aspect)
                        && item.storedAspects(copy).size() == 1,
                "Zero quantity denotes a visible selection, not an empty label");
        test.m_177412_();
    }
}
