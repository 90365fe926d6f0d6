/*
 * Registers a server command, `/tc4runtimecraftingtest`, with two subcommands that run in-game
 * checks of how crafting recipes turn into item aspects, and logs PASS or FAIL for each.
 * `baseline` finds the live Waystones warp stone recipe in the runtime crafting data, checks the
 * aspects resolved for that item, and checks that resolving against a snapshot of the server data
 * gives the same view. `changed` builds its own recipe manager holding a substitute recipe and
 * re-encodes it into a copy of the snapshot files. It then checks that the new recipe replaces the
 * old result and that removing it leaves no aspects at all. A failed condition throws from
 * `check`, and `verify` turns it into a logged failure.
 */
package vellenix.content;

import java.util.TreeMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectJson;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.ServerAspectData;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class RuntimeCraftingServerTests {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The commands exist only when the JVM is started with the vellenix.runtimeCraftingTests
        // system property set to true; otherwise nothing is registered.
        if (!Boolean.getBoolean("vellenix.runtimeCraftingTests")) return;
        // Permission level 4 is required, so only top-level operators and the server console can
        // run either subcommand; each one passes the command source's server to its check.
        event.getDispatcher().register(Commands.m_82127_("tc4runtimecraftingtest")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("baseline").executes(context -> verify(() -> actualWaystoneRecipeAndClientSnapshot(context.getSource().m_81377_()))))
                .then(Commands.m_82127_("changed").executes(context -> verify(() -> actualRecipeReplacementAndRemoval(context.getSource().m_81377_())))));
    }

    /**
     * The command result reports the outcome: 1 when the action finishes, 0 when it throws. Any
     * `Throwable`, including a failed `check` or an `orElseThrow` on a missing value, is logged
     * with its stack trace rather than reaching the dispatcher.
     */
    private static int verify(Runnable action) {
        try {
            action.run();
            return 1;
        } catch (Throwable error) {
            VelleNix.LOGGER.error("RUNTIME_CRAFTING FAIL", error);
            return 0;
        }
    }

    /**
     * The message states the condition that was expected to hold, so it reads as the name of the
     * failed assertion in the log.
     */
    private static void check(boolean value, String message) {
        if (!value) throw new IllegalStateException(message);
    }

    /**
     * The expected 12 `iter` and 9 `vitreus` are fixed numbers for the installed Waystones recipe.
     * A changed upstream recipe therefore shows up here as a failure.
     */
    public static void actualWaystoneRecipeAndClientSnapshot(MinecraftServer server) {
        ResourceLocation id = ResourceLocation.parse("waystones:warp_stone");
        check(ForgeRegistries.ITEMS.containsKey(id), "This integration test requires Waystones and Balm");
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
        RecipeAspectData data = RuntimeCraftingAspects.data();
        // The output is matched by the full id string, and the first match wins; with no match,
        // `orElseThrow` fails the whole check.
        RecipeAspectData.Recipe recipe = data.recipes().stream().filter(r -> r.output().item().equals(id.toString())).findFirst().orElseThrow();
        check(recipe.ingredients().size() == 9, "Waystones actual 3x3 recipe extracted");
        AspectAmounts actual = ItemStackAspects.resolve(stack).orElseThrow();
        check(actual.amount(TCAspects.catalog().require("iter")) == 12, "Four ender pearls contribute 12 travel");
        check(actual.amount(TCAspects.catalog().require("vitreus")) == 9, "Amethyst plus emerald contribute 9 crystal");
        // The snapshot is passed through `isolated`, so it is resolved with its own calculation
        // data and tag lookup rather than shared server state.
        AspectCalculationData client = isolated(ServerAspectData.snapshot());
        check(actual.view().equals(ItemStackAspects.resolve(stack, client).orElseThrow().view()), "Server and client snapshot agree without JEI");
        // Preset recipe data must hold no `CRAFTING` entries, so crafting aspects can only come
        // from runtime extraction; the removal case in `actualRecipeReplacementAndRemoval` depends
        // on this.
        check(RecipeAspects.data().recipes().stream().noneMatch(r -> r.kind()==RecipeAspectData.Kind.CRAFTING), "Preset crafting recipes excluded");
        VelleNix.LOGGER.info("RUNTIME_CRAFTING PASS: Waystones actual recipe server/client {}", actual.view());
    }

    public static void actualRecipeReplacementAndRemoval(MinecraftServer server) {
        ResourceLocation id = ResourceLocation.parse("waystones:warp_stone");
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
        check(!stack.m_41619_(), "Waystones installed");
        // The substitute is a shapeless recipe with two ingredient slots, the empty ingredient and
        // one item ingredient, producing two warp stones. The output count takes part in the
        // derivation, which is why the expected `iter` drops from 12 to 1.
        ShapelessRecipe recipe = new ShapelessRecipe(ResourceLocation.parse("test:changed_warp"), "", CraftingBookCategory.MISC, stack.m_255036_(2), NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43929_(Items.f_42584_)));
        // A new manager holds only the test recipe, so the live server's recipe manager is never
        // modified.
        RecipeManager manager = new RecipeManager();
        manager.m_44024_(java.util.List.of(recipe));
        // The snapshot files are copied into a sorted map, so overwriting an entry here does not
        // alter the server's own data.
        TreeMap<String,String> files = new TreeMap<>(ServerAspectData.snapshot().files());
        // Replacing the runtime crafting entry is what makes the resolution below use only the
        // substitute recipe.
        files.put("crafting_aspect_inputs/thaumcraft:runtime", RecipeAspectJson.encode(RuntimeCraftingAspects.extract(manager, server.m_206579_())).toString());
        AspectAmounts changed = ItemStackAspects.resolve(stack, isolated(new AspectDataSet(files))).orElseThrow();
        check(changed.amount(TCAspects.catalog().require("iter")) == 1, "Changed actual recipe and output count replace old calculation");
        manager.m_44024_(java.util.List.of());
        files.put("crafting_aspect_inputs/thaumcraft:runtime", RecipeAspectJson.encode(RuntimeCraftingAspects.extract(manager, server.m_206579_())).toString());
        check(ItemStackAspects.resolve(stack, isolated(new AspectDataSet(files))).isEmpty(), "Removed recipe cannot fall back to a preset");
        VelleNix.LOGGER.info("RUNTIME_CRAFTING PASS: actual recipe replacement and removal");
    }

    /**
     * Builds calculation data from the given file set and the aspect catalog. Tag membership is
     * answered by looking the item id up in the Forge item registry and testing its holder against
     * the item tag made from the tag string.
     */
    private static AspectCalculationData isolated(AspectDataSet data) {
            return new AspectCalculationData(data, TCAspects.catalog(), (id, tag) -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)).m_204114_().m_203656_(ItemTags.create(ResourceLocation.parse(tag))));
    }
}
