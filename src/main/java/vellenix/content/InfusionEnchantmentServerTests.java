/*
 * Game tests that check the loaded infusion enchantment recipes and the infusion process against
 * legacy rules. The first test pairs each bundled INFUSIONENCHANTMENT research page with its
 * LegacyRandomEnchantments definition. It then checks recipe matching, planned costs, assembled
 * output, pairwise conflicts and network round-trips. The second test drives an InfusionProcess
 * directly through a stub Host and fake players, replaying its random draws to predict penalties.
 * The third builds a full altar, runs every recipe plus one extra reloaded pass by ticking the
 * matrix manually, and checks XP, jars and pedestals afterwards. The first and third tests switch
 * the enhanced enchanting option off while they run and restore it afterwards.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;

import thaumcraft.api.config.RevivalConfig;

/**
 * Audits every infusion enchantment recipe against its old runtime definition: eligible targets,
 * levels, conflicts, essentia costs, XP and instability.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionEnchantmentServerTests {
    /**
     * Pairs a legacy Enchanting page with the definition whose legacyId equals the page's
     * enchantmentId, so each row carries both the old costs and the enchantment object.
     */
    private record Baseline(ResearchPageRecipes.Enchanting old, LegacyRandomEnchantments.Definition definition) {
        ResourceLocation id() {
            // Builds the recipe id from the path of the enchantment's registry key; if it does not
            // match a loaded recipe, recipe() fails with an AssertionError naming the id.
            return ResourceLocation.parse("thaumcraft:infusion/enchantment/" + ForgeRegistries.ENCHANTMENTS.getKey(definition.enchantment()).m_135815_());
        }

        List<ItemStack> components() {
            // Resolves each ingredient element through the bundled display items with argument 0L,
            // failing if any element does not resolve. Order is kept, which matters because later
            // code replaces the last entry and puts component i on pedestal i.
            return old.ingredients().elements().stream().map(element -> ResearchDisplayItems.bundled().resolve(((ResearchPage.Item) element).stack(), 0L).orElseThrow()).toList();
        }

        ItemStack center() {
            // Chooses the center item from legacy id ranges, for example id 3 gives f_42475_, id
            // 17 gives f_42388_ and id 150 gives f_42475_ again. Any id outside the listed ranges
            // falls through to the elemental pickaxe.
            Item item = old.enchantmentId() <= 4 ? Items.f_42475_
                : old.enchantmentId() <= 6 ? Items.f_42472_
                : old.enchantmentId() == 7 ? Items.f_42473_
                : old.enchantmentId() >= 16 && old.enchantmentId() <= 21 ? Items.f_42388_
                : old.enchantmentId() >= 32 && old.enchantmentId() <= 35 ? Items.f_42390_
                : old.enchantmentId() >= 48 && old.enchantmentId() <= 51 ? Items.f_42411_
                : old.enchantmentId() == 150 ? Items.f_42475_ : TCItems.ELEMENTAL_PICKAXE.get();
            // Each call builds a new stack, so callers can add enchantments to it without
            // affecting other cases.
            ItemStack stack = new ItemStack(item);
            // The value 7 and the AuditOwner tag are markers that the output checks look for, to
            // prove that assembly keeps the central item's own data.
            stack.m_41721_(7);
            stack.m_41784_().m_128359_("AuditOwner", "retained");
            return stack;
        }
    }

    private static List<Baseline> baselines() {
        ArrayList<Baseline> result = new ArrayList<>();
        for (ResearchPageRecipes.Entry entry : ResearchPageRecipes.bundled().entries().values()) {
            // Only Enchanting pages gated by INFUSIONENCHANTMENT are audited; other entries are
            // skipped.
            if (entry.definition() instanceof ResearchPageRecipes.Enchanting old && old.research().equals("INFUSIONENCHANTMENT")) {
                // Takes the first definition with a matching legacyId; a page id with no
                // definition aborts the test via orElseThrow. Row order follows the iteration
                // order of the bundled entries.
                LegacyRandomEnchantments.Definition definition = Arrays.stream(LegacyRandomEnchantments.Definition.values())
                    .filter(value -> value.legacyId == old.enchantmentId())
                    .findFirst()
                    .orElseThrow();
                result.add(new Baseline(old, definition));
            }
        }
        return result;
    }

    private static InfusionRecipe recipe(GameTestHelper test, Baseline baseline) {
        // Casts whatever is registered under the id to InfusionRecipe; an absent id raises an
        // AssertionError with the id in its message.
        return (InfusionRecipe) test.m_177100_().m_7465_().m_44043_(baseline.id()).orElseThrow(() -> new AssertionError("Missing loaded recipe: " + baseline.id()));
    }

    private static InfusionRecipe.Input input(ItemStack center, List<ItemStack> components) {
        // Builds an input whose research predicate accepts only the key INFUSIONENCHANTMENT.
        return new InfusionRecipe.Input(center, components, key -> key.equals("INFUSIONENCHANTMENT"));
    }

    @GameTest(template = "wand_test_empty")
    public static void allLegacyInfusionEnchantmentsMatchCostsLevelsAndConflicts(GameTestHelper test) {
        // The legacy cost formulas checked below assume the enhanced option is off. The finally
        // block puts the previous value back even when an assertion throws.
        RevivalConfig.Option option = TCConfig.SERVER.enhancedInfusionEnchanting;
        boolean previous = option.get();
        try {
            option.set(false);
            allLegacyInfusionEnchantmentsMatchCostsLevelsAndConflictsLegacy(test);
        } finally {
            option.set(previous);
        }
    }

    private static void allLegacyInfusionEnchantmentsMatchCostsLevelsAndConflictsLegacy(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        List<Baseline> rows = baselines();
        // The baseline list must have exactly 24 rows; the third test also relies on that count
        // for its reload pass.
        test.m_246336_(rows.size() == 24, "All 24 old runtime definitions are audited");
        // The level and pair counters are used only in the final log line.
        int levels = 0;
        int pairs = 0;
        for (Baseline row : rows) {
            InfusionRecipe recipe = recipe(test, row);
            List<ItemStack> components = row.components();
            Enchantment enchantment = row.definition.enchantment();
            // Runs base from 0 up to and including maxLevel, and only maxLevel itself must be
            // rejected. For example, with maxLevel 3, bases 0, 1 and 2 match and base 3 does not.
            for (int base = 0; base <= row.old.maxLevel(); base++) {
                ItemStack center = row.center();
                if (base > 0) {
                    center.m_41663_(enchantment, base);
                }
                // A copy taken before matching and assembly, compared afterwards to show that the
                // center stack was not changed.
                ItemStack before = center.m_41777_();
                boolean shouldMatch = base < row.old.maxLevel();
                test.m_246336_(recipe.m_5818_(input(center, components), level) == shouldMatch, "All levels and maximum bound: " + row.id() + "/" + base);
                if (shouldMatch) {
                    // Reference equality: a lookup over all loaded recipes must return this same
                    // instance, so no other recipe claims the input first.
                    test.m_246336_(InfusionRecipe.find(level, input(center, components)).orElseThrow() == recipe,
                        "Actual ordered recipe lookup chooses correct enchantment");
                    InfusionRecipe.Plan plan = recipe.plan(center);
                    // XP scales with the target level and instability adds half the current level,
                    // rounded down. For example, baseXp 4 and base 2 give XP 12 and instability
                    // plus 1.
                    test.m_246336_(plan.enchanting() && plan.xp() == row.old.baseXp() * (base + 1)
                        && plan.instability() == row.old.instability() + (base / 2), "Legacy XP and instability: " + row.id());
                    // Equal sizes together with the per-aspect amounts below rule out both missing
                    // and extra aspects.
                    test.m_246336_(plan.aspects().size() == row.old.aspects().size(), "No missing or invented aspect cost");
                    for (Map.Entry<String, Integer> cost : row.old.aspects().entrySet()) {
                        // Each cost is multiplied by the target level, for example 8 at base 2
                        // becomes 24.
                        test.m_246336_(plan.aspects().amount(TCAspects.catalog().require(cost.getKey())) == cost.getValue() * (base + 1),
                            "Every old essentia cost scales with requested level");
                    }
                    // Output must be the same item, count 1, keep the value 7 and the AuditOwner
                    // tag, and carry the audited enchantment exactly one level above base.
                    ItemStack output = recipe.m_5874_(input(center, components), level.m_9598_());
                    test.m_246336_(output.m_150930_(center.m_41720_()) && output.m_41613_() == 1 && output.m_41773_() == 7
                        && output.m_41783_().m_128461_("AuditOwner").equals("retained") && EnchantmentHelper.m_44843_(enchantment, output) == base + 1,
                        "Output upgrades one level and preserves central item NBT/wear");
                    test.m_246336_(ItemStack.m_41728_(center, before), "Assembly does not mutate its input");
                }
                levels++;
            }
            // Applies every other definition at level 1 to a fresh center and expects the recipe
            // to reject exactly the legacy conflicting pairs.
            for (LegacyRandomEnchantments.Definition other : LegacyRandomEnchantments.Definition.values()) {
                if (other == row.definition) {
                    continue;
                }
                ItemStack center = row.center();
                center.m_41663_(other.enchantment(), 1);
                int a = row.old.enchantmentId();
                int b = other.legacyId;
                // The rule is symmetric. It covers ids up to 4 with each other except 2, ids 16 to
                // 18 with each other, 33 with 21, 35 or 61, and 151 with 34. For example, 1 and 3
                // conflict, while 2 and 3 do not.
                boolean conflict = (a <= 4 && b <= 4 && a != 2 && b != 2)
                    || (a >= 16 && a <= 18 && b >= 16 && b <= 18)
                    || (a == 33 && Set.of(21, 35, 61).contains(b)) || (b == 33 && Set.of(21, 35, 61).contains(a))
                    || (a == 151 && b == 34) || (b == 151 && a == 34);
                test.m_246336_(recipe.m_5818_(input(center, components), level) == !conflict,
                    "Old two-way conflict rules: " + a + "/" + b);
                pairs++;
            }
            // Puts a different enchantment at level 2 on the center. The UNBREAKING and REPAIR
            // rows get f_44984_ and every other row gets f_44986_.
            ItemStack extra = row.center();
            Enchantment companion = row.definition == LegacyRandomEnchantments.Definition.UNBREAKING
                || row.definition == LegacyRandomEnchantments.Definition.REPAIR ? Enchantments.f_44984_ : Enchantments.f_44986_;
            extra.m_41663_(companion, 2);
            InfusionRecipe.Plan extraPlan = recipe.plan(extra);
            for (Map.Entry<String, Integer> cost : row.old.aspects().entrySet()) {
                // Two foreign levels add a factor of 0.2, truncated by the int cast. For example,
                // a cost of 12 becomes 12 + 2 = 14, while a cost of 4 stays 4 because 0.8
                // truncates to 0.
                test.m_246336_(extraPlan.aspects().amount(TCAspects.catalog().require(cost.getKey()))
                    == cost.getValue() + (int) (cost.getValue() * 0.2F), "Other levels add ten percent each with old truncation");
            }
            // With no existing level of the audited enchantment, XP stays at baseXp, while the
            // foreign enchantment adds one instability.
            test.m_246336_(extraPlan.xp() == row.old.baseXp() && extraPlan.instability() == row.old.instability() + 1,
                "Other enchantments affect instability and essentia, not XP");
            // An input whose predicate rejects every research key must not match.
            test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(row.center(), components, key -> false), level), "Research required");
            // Both plain items here must be refused as centers.
            test.m_246336_(!recipe.m_5818_(input(new ItemStack(Items.f_42517_), components), level)
                && !recipe.m_5818_(input(new ItemStack(Items.f_42415_), components), level), "Books and non-tools are rejected");
            // The final component is swapped for f_42329_, so a set without the original last
            // ingredient must not match.
            ArrayList<ItemStack> bad = new ArrayList<>(components);
            bad.set(bad.size() - 1, new ItemStack(Items.f_42329_));
            test.m_246336_(!recipe.m_5818_(input(row.center(), bad), level), "Salis mundus cannot be omitted");
            // Each damageable component is given the value 1 in turn and must then fail. Pedestal
            // items must be in their base state, even though the center itself carries 7.
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).m_41763_()) {
                    bad = new ArrayList<>(components);
                    ItemStack worn = components.get(i).m_41777_();
                    worn.m_41721_(1);
                    bad.set(i, worn);
                    test.m_246336_(!recipe.m_5818_(input(row.center(), bad), level), "Pedestal gear is metadata zero, unlike the worn central tool");
                }
            }
            // Round-trips the recipe through the serializer on an unpooled buffer; the finally
            // block releases the buffer even if decoding or an assertion throws.
            var buffer = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
            try {
                var codec = new InfusionRecipe.Serializer();
                codec.m_6178_(buffer, recipe);
                InfusionRecipe decoded = codec.m_8005_(row.id(), buffer);
                // The decoded copy must still match a base-0 center and plan the unscaled base XP.
                test.m_246336_(decoded.m_5818_(input(row.center(), components), level)
                    && decoded.plan(row.center()).xp() == row.old.baseXp(), "Recipe synchronization preserves matching and legacy XP");
            } finally {
                buffer.release();
            }
        }
        // Each of the three ids must exist among the rows, and f_42392_ must be rejected as a
        // center for all of them.
        for (String id : List.of("efficiency", "silk_touch", "fortune")) {
            Baseline row = rows.stream().filter(value -> value.id().m_135815_().equals("infusion/enchantment/" + id)).findFirst().orElseThrow();
            test.m_246336_(!recipe(test, row).m_5818_(input(new ItemStack(Items.f_42392_), row.components()), level),
                "Modern hoe inheritance cannot expand old digger eligibility");
        }
        VelleNix.LOGGER.info("PASS allLegacyInfusionEnchantmentsMatchCostsLevelsAndConflicts: {} recipes, {} level cases, {} compatibility pairs",
            rows.size(), levels, pairs);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void enchantmentExperienceWaitsAndChargesOnlyNearbyPlayers(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Places a lone matrix at the relative position (3, 4, 3) converted to absolute
        // coordinates; its block entity provides XP draining and the published sources.
        BlockPos pos = test.m_177449_(new BlockPos(3, 4, 3));
        level.m_7731_(pos, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
        InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) level.m_7702_(pos);
        Aspect air = TCAspects.catalog().require("aer");
        ItemStack center = new ItemStack(Items.f_42390_);
        InfusionProcess process = new InfusionProcess();
        // Plan with no ingredients and 2 air. The process starts with -1000 and owner "owner", and
        // the Host below throws on any instability event.
        process.start(
            new InfusionRecipe.Plan(List.of(), new AspectAmounts().add(air, 2), 4, 2, true, InfusionOutput.enchant(ResourceLocation.parse("minecraft:efficiency"))),
            center, "owner", -1000
        );
        // The stub counts essentia drains and finishes. Every callback this transaction must not
        // reach throws AssertionError, so any unexpected path fails the test.
        class Host implements InfusionProcess.Host {
            int drained;
            int finished;
            ItemStack output = ItemStack.f_41583_;

            @Override public boolean centerMatches(ItemStack expected) { return ItemStack.m_41728_(expected, center); }
            @Override public InfusionProcess.Experience drainExperience() { return matrix.drainExperience(); }
            /**
             * Each essentia request must be for air and succeeds.
             */
            @Override public boolean drainEssentia(Aspect aspect) { test.m_246336_(aspect.equals(air), "Only requested source drained"); drained++; return true; }
            @Override public java.util.List<ArcanePedestalBlockEntity> pedestals() { throw new AssertionError("No ingredients in this transaction"); }
            @Override public void ingredientStarted(BlockPos position) { throw new AssertionError("No ingredient phase"); }
            @Override public void instabilityEvent(int event) { throw new AssertionError("Stable transaction"); }
            @Override public void refreshSurroundings() { throw new AssertionError("Source never runs out"); }
            @Override public void failed() { throw new AssertionError("Center is unchanged"); }
            /**
             * Applies the result to the captured center and keeps it for the final enchantment
             * check.
             */
            @Override public void finish(InfusionOutput result, String player) { finished++; output = result.apply(center); }
            @Override public void changed() {}
        }
        Host host = new Host();
        // Both generators share seed 371. expectedRandom is untouched during the first 64 cycles,
        // so the assertion below also shows that no draws happen while no player is near.
        RandomSource random = RandomSource.m_216335_(371L);
        RandomSource expectedRandom = RandomSource.m_216335_(371L);
        for (int i = 0; i < 64; i++) {
            process.cycle(random, host);
        }
        // With nobody nearby, the 2 stored experience and 2 air stay owed, instability sits at
        // -996 and nothing is drained.
        test.m_246336_(process.save().m_128451_("Experience") == 2 && process.remaining().amount(air) == 2
            && process.instability() == -996 && host.drained == 0, "No nearby player means no XP, essentia, or penalty");
        // Two creative fake players: one at the matrix center with field f_36078_ at 0, and a
        // donor 12 blocks east with 2, which is too far away to pay.
        FakePlayer empty = new FakePlayer(level, new GameProfile(java.util.UUID.randomUUID(), "InfusionEmptyXP"));
        FakePlayer donor = new FakePlayer(level, new GameProfile(java.util.UUID.randomUUID(), "InfusionDonorXP"));
        empty.m_20219_(pos.m_252807_());
        empty.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        level.m_8834_(empty);
        donor.m_20219_(pos.m_252807_().m_82520_(12.0, 0.0, 0.0));
        donor.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        donor.f_36078_ = 2;
        level.m_8834_(donor);
        // Starting totals that match the state asserted after the idle phase.
        int expectedCost = 2;
        int expectedInstability = -996;
        try {
            for (int i = 0; i < 64; i++) {
                // Replay the process's random draws to predict the penalty costs and instability.
                if (expectedRandom.m_188503_(3) == 0) {
                    // A one-in-three draw adds one air to the cost, then a bound-1 draw advances
                    // the generator to keep the replay in step. A one-in-42 draw then adds one
                    // instability.
                    expectedCost++;
                    expectedRandom.m_188503_(1);
                    if (expectedRandom.m_188503_(42) == 0) {
                        expectedInstability++;
                    }
                }
                process.cycle(random, host);
            }
            // Requires at least one penalty over these 64 cycles with seed 371, and the remaining
            // air and instability must equal the replayed totals.
            test.m_246336_(expectedCost > 2 && process.remaining().amount(air) == expectedCost
                && process.instability() == expectedInstability, "Nearby zero-level players add old random costs and instability");
            test.m_246336_(donor.f_36078_ == 2 && process.save().m_128451_("Experience") == 2
                && host.drained == 0, "Out-of-range donor cannot pay; no essentia before XP");
            // Moving the donor 2 blocks from center brings it in range; the next cycle must pass
            // over the player at 0, take one from the donor and set a 20-tick delay.
            donor.m_20219_(pos.m_252807_().m_82520_(2.0, 0.0, 0.0));
            process.cycle(random, host);
            test.m_246336_(donor.f_36078_ == 1 && empty.f_36078_ == 0
                && process.delay() == 20 && process.save().m_128451_("Experience") == 1, "Skip empty player, debit exactly one level, wait twenty ticks");
            // The drain must publish a non-essentia source carrying the donor's entity id.
            test.m_246336_(matrix.sources().stream().anyMatch(source -> source.entityId() == donor.m_19879_() && !source.essentia()),
                "XP drain publishes donor entity for effect synchronization");
            // The second XP cycle empties the donor's 2 and the stored experience; essentia still
            // waits.
            process.cycle(random, host);
            test.m_246336_(donor.f_36078_ == 0 && host.drained == 0 && process.save().m_128451_("Experience") == 0,
                "Final XP cycle still precedes essentia");
            // One cycle per owed air, with a 10-tick delay after each, and nothing finished yet.
            for (int i = 0; i < expectedCost; i++) {
                process.cycle(random, host);
            }
            test.m_246336_(process.delay() == 10 && host.drained == expectedCost && host.finished == 0,
                "All original and penalty essentia paid at ten-tick cadence before output");
            // One more cycle completes the craft once, giving f_44984_ at level 1 on the output.
            process.cycle(random, host);
            test.m_246336_(!process.crafting() && host.finished == 1
                && EnchantmentHelper.m_44843_(Enchantments.f_44984_, host.output) == 1, "Waiting craft resumes and completes once");
        } finally {
            // Removing the fake players in finally keeps them out of the level even when an
            // assertion fails.
            empty.m_146870_();
            donor.m_146870_();
        }
        VelleNix.LOGGER.info("PASS enchantmentExperienceWaitsAndChargesOnlyNearbyPlayers: 128 waiting cycles, {} paid essentia", expectedCost);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void actualAltarEnchantmentsDrainCostsAndPreserveLegacyReloadLoss(GameTestHelper test) {
        RevivalConfig.Option option = TCConfig.SERVER.enhancedInfusionEnchanting;
        boolean previous = option.get();
        try {
            option.set(false);
            actualAltarEnchantmentsDrainCostsAndPreserveLegacyReloadLossLegacy(test);
        } finally {
            option.set(previous);
        }
    }

    private static void actualAltarEnchantmentsDrainCostsAndPreserveLegacyReloadLossLegacy(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Matrix position at relative (3, 7, 3); the structure below is laid out relative to it.
        BlockPos pos = test.m_177449_(new BlockPos(3, 7, 3));
        // Clears a 15-wide box from 4 below to 1 above the matrix before building.
        for (BlockPos target : BlockPos.m_121940_(pos.m_7918_(-7, -4, -7), pos.m_7918_(7, 1, 7))) {
            level.m_7731_(target, Blocks.f_50016_.m_49966_(), 18);
        }
        // Fills a symmetric 11 by 11 square on the two lowest layers, leaving the center column
        // open. The assertion after start relies on this symmetry to keep instability at or below
        // zero.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                if (x != 0 || z != 0) {
                    level.m_7731_(pos.m_7918_(x, -4, z), Blocks.f_50069_.m_49966_(), 18);
                    level.m_7731_(pos.m_7918_(x, -3, z), Blocks.f_50310_.m_49966_(), 18);
                }
            }
        }
        // Four pillars, each with a top block, on the diagonal corners under the matrix.
        for (int x : new int[] {-1, 1}) {
            for (int z : new int[] {-1, 1}) {
                level.m_7731_(pos.m_7918_(x, -2, z), TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);
                level.m_7731_(pos.m_7918_(x, -1, z), TCArcane.INFUSION_PILLAR_TOP.get().m_49966_(), 18);
            }
        }
        level.m_7731_(pos.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
        level.m_7731_(pos, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
        ArrayList<ArcanePedestalBlockEntity> pedestals = new ArrayList<>();
        // Four pedestals 3 blocks out along the axes; list order fixes which component goes where,
        // so recipes must have at most four components.
        for (BlockPos offset : List.of(new BlockPos(-3, -2, 0), new BlockPos(3, -2, 0), new BlockPos(0, -2, -3), new BlockPos(0, -2, 3))) {
            BlockPos at = pos.m_121955_(offset);
            level.m_7731_(at, TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
            pedestals.add((ArcanePedestalBlockEntity) level.m_7702_(at));
        }
        ArrayList<EssentiaJarBlockEntity> jars = new ArrayList<>();
        // Five jars along x = +6. A recipe with more than five aspects would run past the list in
        // the filling loop below.
        for (int z = -2; z <= 2; z++) {
            BlockPos at = pos.m_7918_(6, -2, z);
            level.m_7731_(at, TCArcane.ESSENTIA_JAR.get().m_49966_(), 18);
            jars.add((EssentiaJarBlockEntity) level.m_7702_(at));
        }
        // The player stands within 2 blocks, is creative, and is given the INFUSIONENCHANTMENT
        // research through the saved knowledge data.
        FakePlayer player = new FakePlayer(level, new GameProfile(java.util.UUID.randomUUID(), "InfusionEnchantAudit"));
        player.m_20219_(pos.m_252807_().m_82520_(2.0, 0.0, 0.0));
        player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        level.m_8834_(player);
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(), bound -> 0,
            knowledge -> knowledge.rememberResearch("INFUSIONENCHANTMENT"));
        // Appends the first row again as a 25th pass; index 24 is the reload case, which relies on
        // exactly 24 baselines.
        ArrayList<Baseline> rows = new ArrayList<>(baselines());
        rows.add(rows.get(0));
        int count = 0;
        try {
            for (int index = 0; index < rows.size(); index++) {
                Baseline row = rows.get(index);
                boolean reload = index == 24;
                // The block entity is fetched again each pass because the reload pass replaces it.
                InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) level.m_7702_(pos);
                matrix.activate();
                ArcanePedestalBlockEntity center = (ArcanePedestalBlockEntity) level.m_7702_(pos.m_6625_(2));
                center.m_6836_(0, row.center());
                ItemStack before = center.m_8020_(0).m_41777_();
                // Clears every pedestal, then loads copies of the components in order.
                for (ArcanePedestalBlockEntity pedestal : pedestals) {
                    pedestal.m_6836_(0, ItemStack.f_41583_);
                }
                List<ItemStack> components = row.components();
                for (int i = 0; i < components.size(); i++) {
                    pedestals.get(i).m_6836_(0, components.get(i).m_41777_());
                }
                // Empties each jar, then loads exactly the unscaled base cost of each aspect, so a
                // full craft must leave every jar at zero.
                for (EssentiaJarBlockEntity jar : jars) {
                    if (jar.aspect() != null) {
                        jar.takeFromContainer(jar.aspect(), jar.amount());
                    }
                }
                int i = 0;
                for (Map.Entry<String, Integer> cost : row.old.aspects().entrySet()) {
                    jars.get(i++).addToContainer(TCAspects.catalog().require(cost.getKey()), cost.getValue());
                }
                // Re-scans sources after the jar contents change, before starting.
                EssentiaSources.refresh(matrix);
                // Resets the level field to 30 so that the final check can expect exactly 30 minus
                // baseXp.
                player.f_36078_ = 30;
                matrix.start(player);
                test.m_246336_(matrix.crafting() && matrix.instability() <= 0,
                    "Real altar starts and symmetric stabilizers prevent random failures");
                boolean reloaded = false;
                int ticks = 0;
                // Ticks the matrix directly, at most 4000 times, instead of waiting on game ticks.
                while (matrix.crafting() && ticks++ < 4_000) {
                    matrix.tick();
                    // On the reload pass, right after XP first drops, the state is saved, a new
                    // block entity is built from the same block state and loaded, and it replaces
                    // the old one. Ticking then continues on the replacement.
                    if (reload && !reloaded && player.f_36078_ < 30) {
                        CompoundTag saved = matrix.m_187482_();
                        InfusionMatrixBlockEntity replacement = new InfusionMatrixBlockEntity(pos, matrix.m_58900_());
                        replacement.m_142466_(saved);
                        level.m_46747_(pos);
                        level.m_151523_(replacement);
                        matrix = replacement;
                        reloaded = true;
                    }
                }
                test.m_246336_(!matrix.crafting() && player.f_36078_ == 30 - row.old.baseXp(),
                    "Actual altar completes after exact old XP levels: " + row.id());
                test.m_246336_(jars.stream().allMatch(jar -> jar.amount() == 0)
                    && pedestals.stream().allMatch(ArcanePedestalBlockEntity::m_7983_),
                    "All actual source essentia and pedestal components consumed exactly");
                // After a reload the center must still equal its original copy, since the legacy
                // behaviour drops the output while still consuming costs.
                if (reload) {
                    test.m_246336_(reloaded && ItemStack.m_41728_(center.m_8020_(0), before),
                        "Old reloaded enchantment loses output but still spends remaining costs");
                } else {
                    // Otherwise the center has the audited enchantment at level 1 and keeps the
                    // value 7 and the AuditOwner tag.
                    test.m_246336_(EnchantmentHelper.m_44843_(row.definition.enchantment(), center.m_8020_(0)) == 1
                        && center.m_8020_(0).m_41773_() == 7 && center.m_8020_(0).m_41783_().m_128461_("AuditOwner").equals("retained"),
                        "Actual central output is enchanted with original NBT intact");
                }
                count++;
            }
        } finally {
            player.m_146870_();
        }
        VelleNix.LOGGER.info("PASS actualAltarEnchantmentsDrainCostsAndPreserveLegacyReloadLoss: {} complete altar transactions", count);
        test.m_177412_();
    }
}
