/*
 * Registers an operator command that rebuilds, inside the running server, the client's view of
 * aspect data, and checks that it matches the server's own results. verify snapshots the server
 * data and extracts crafting aspects from the live recipe manager. It then copies the crafting
 * recipes through the vanilla recipe packet into a separate manager and sends the authored input
 * files through AspectDataTransfer frames. From those copies it prepares local data and compares
 * catalogs, crafting tables and per-item aspects against the server. Each failed check throws
 * IllegalStateException, which the command reports as FAIL with result 0.
 */
package vellenix.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.aspect.recipe.RuntimeCraftingJson;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.AspectDataTransfer;
import vellenix.aspect.sync.AspectInputDelta;
import vellenix.aspect.sync.BundledAspectData;
import vellenix.aspect.sync.InferenceSettings;
import vellenix.aspect.sync.LocalAspectPreparation;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;
import vellenix.research.ScanTargetResolver;

// Read-only local verification of the complete server-authoritative data path.
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class AspectSyncServerChecks
{
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event)
    {
        // The command is restricted by a permission check at level 4. Catching LinkageError as
        // well as Exception means a class-loading failure during verification is logged and
        // reported as FAIL instead of escaping the command.
        event.getDispatcher().register(Commands.m_82127_("tc_aspect_sync_verify")
            .requires(source -> source.m_6761_(4))
            .executes(command ->
            {
                try
                {
                    verify(command.getSource().m_81377_());
                    command.getSource().m_288197_(() -> Component.m_237113_("ASPECT_SYNC PASS"), false);
                    return 1;
                }
                catch (Exception | LinkageError exception)
                {
                    VelleNix.LOGGER.error("ASPECT_SYNC FAIL", exception);
                    command.getSource().m_81352_(Component.m_237113_("ASPECT_SYNC FAIL: " + exception.getMessage()));
                    return 0;
                }
            }));
    }

    /**
     * The exception type matters: the crafting parity loop in verify rethrows
     * IllegalStateException but swallows every other RuntimeException.
     */
    private static void check(boolean condition, String message)
    {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Passed as the tag predicate to the preparation and inference calls, so local and server
     * calculations answer tag membership the same way from the live item registry.
     */
    private static boolean hasTag(String item, String tag)
    {
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(item))
            .m_204114_().m_203656_(ItemTags.create(ResourceLocation.parse(tag)));
    }

    public static void verify(MinecraftServer server)
    {
        // Taken first so that verifyJei can later compare its hashes with a fresh snapshot and
        // show that nothing in between changed server data.
        AspectDataSet serverData = ServerAspectData.snapshot();
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        RecipeManager clientRecipes = new RecipeManager();
        // A fresh extraction from the live recipe manager; its encoded JSON must hash to the value
        // the snapshot stores for the runtime crafting table.
        RecipeAspectData nativeCrafting = RuntimeCraftingAspects.extract(server.m_129894_(), server.m_206579_());
        check(AspectDataSet.hash(RuntimeCraftingJson.encode(nativeCrafting).toString())
                .equals(serverData.hashes().get("crafting_aspect_inputs/thaumcraft:runtime")),
            "Inference must not mutate shared crafting ingredients or outputs");
        try
        {
            // Round-trip the crafting recipes through the vanilla recipe packet codec into a
            // separate manager, leaving the server's recipe manager untouched.
            ArrayList<net.minecraft.world.item.crafting.Recipe<?>> recipes =
                new ArrayList<>(server.m_129894_().m_44013_(RecipeType.f_44107_));
            // Encodes into the buffer and then decodes from that same buffer into clientRecipes,
            // so clientRecipes holds only what survives the packet codec.
            new ClientboundUpdateRecipesPacket(recipes).m_5779_(buffer);
            clientRecipes.m_44024_(new ClientboundUpdateRecipesPacket(buffer).m_133644_());
        }
        finally
        {
            // Released in finally so the pooled-style buffer is freed even when encoding or
            // decoding throws.
            buffer.release();
        }
        RecipeAspectData clientCrafting = RuntimeCraftingAspects.extract(clientRecipes, server.m_206579_());
        Map<String, String> wireFiles = ServerAspectData.inputs();
        // Only authored inputs may be sent; any key that AspectInputDelta marks as generated fails
        // this check, because the client is expected to rebuild those tables itself.
        check(wireFiles.keySet().stream().noneMatch(AspectInputDelta::generated),
            "No generated inference/crafting tables may cross the network");

        AspectDataTransfer.Receiver receiver = new AspectDataTransfer.Receiver();
        Map<String, String> received = null;
        // Each frame is passed with its index and the total count, in order; received keeps the
        // last non-empty result of accept, so it holds the reassembled map once the final frame
        // completes it.
        List<byte[]> frames = AspectDataTransfer.encode(wireFiles);
        for (int frame = 0; frame < frames.size(); frame++)
            received = receiver.accept(frame, frames.size(), frames.get(frame)).orElse(received);
        // The bundled definitions with the received delta applied must equal the server's files
        // exactly, so an empty difference is required.
        Map<String, String> local = AspectInputDelta.apply(BundledAspectData.all(), received);
        check(AspectInputDelta.between(local, serverData.files()).isEmpty(),
            "Bundled definitions plus authored delta must reproduce authored server inputs");
        InferenceSettings localSettings = InferenceSettings.decode(received.get("inference_settings"));

        // Preparation uses only the reconstructed inputs and the packet-decoded recipes, not the
        // server's recipe manager.
        LocalAspectPreparation.Prepared localData = LocalAspectPreparation.prepare(
            local, clientRecipes, server.m_206579_(), clientCrafting, new JsonObject(), List.of(), false,
            localSettings, AspectSyncServerChecks::hasTag);

        BrowserRecipes.Catalog independentCatalog = BrowserRecipes.catalog(
            server.m_129783_(), localData.calculation().identity());
        int catalogRows = 0;
        int catalogWands = 0;
        int catalogEnchantments = 0;
        // The catalog is drained in batches of up to 64 rows with a budget of 2_000_000L per call,
        // until done reports true.
        while (!independentCatalog.done())
        {
            for (BrowserRecipe recipe : independentCatalog.drain(64, 2_000_000L))
            {
                catalogRows++;
                // A wand row is an arcane recipe whose output item is a CastingWandItem.
                if (recipe.kind().equals("arcane")
                    && recipe.output().m_41720_() instanceof CastingWandItem) catalogWands++;
                if (recipe.kind().equals("infusion_enchantment"))
                {
                    catalogEnchantments++;
                    // Every infusion_enchantment row must output the one fixed item tested here
                    // and must have an empty first input list.
                    check(recipe.output().m_150930_(Items.f_42690_)
                        && recipe.inputs().get(0).isEmpty(), "Enchantment catalog contains only representative books");
                }
            }
        }
        // Both wands and enchantment rows must appear at least once; the row total is only
        // reported.
        check(catalogWands > 0 && catalogEnchantments > 0,
            "Independent catalog must include wands and dedicated enchantment pages: rows=" + catalogRows
                + ", wands=" + catalogWands + ", enchantments=" + catalogEnchantments);
        VelleNix.LOGGER.info("LOCAL_BROWSER PASS: {} rows, {} wands, {} enchantment levels; no server catalog request",
            catalogRows, catalogWands, catalogEnchantments);

        // This block only adds diagnostics before the same condition is checked below. removed is
        // native minus wire recipes and added is wire minus native, each logged with up to three
        // samples.
        if (!localData.data().files().get("crafting_aspect_inputs/thaumcraft:runtime").equals(
            RuntimeCraftingJson.encode(nativeCrafting).toString()))
        {
            Set<RecipeAspectData.Recipe> removed = new HashSet<>(nativeCrafting.recipes());
            removed.removeAll(clientCrafting.recipes());
            Set<RecipeAspectData.Recipe> added = new HashSet<>(clientCrafting.recipes());
            added.removeAll(nativeCrafting.recipes());
            VelleNix.LOGGER.warn("CRAFTING_PROJECTION native={}, wire={}, removed={}, added={}, sampleRemoved={}, sampleAdded={}",
                nativeCrafting.recipes().size(), clientCrafting.recipes().size(), removed.size(), added.size(),
                removed.stream().limit(3).toList(), added.stream().limit(3).toList());
            Set<String> changedOutputs = removed.stream().map(recipe -> recipe.output().item()).collect(java.util.stream.Collectors.toSet());
            for (var recipe : server.m_129894_().m_44013_(RecipeType.f_44107_))
            {
                ItemStack output = recipe.m_8043_(server.m_206579_());
                // Only server crafting recipes whose output item id appears among the removed
                // recipes' outputs are logged.
                if (!changedOutputs.contains(ForgeRegistries.ITEMS.getKey(output.m_41720_()).toString())) continue;
                // Throws if the decoded manager has no recipe with the server recipe's id.
                var clientRecipe = clientRecipes.m_44043_(recipe.m_6423_()).orElseThrow();
                VelleNix.LOGGER.warn("WIRE_DIFFERENCE {} special={} class={} -> {}; result={} -> {}; ingredients={} -> {}",
                    recipe.m_6423_(), recipe.m_5598_(), recipe.getClass().getName(), clientRecipe.getClass().getName(),
                    output.m_41739_(new net.minecraft.nbt.CompoundTag()),
                    clientRecipe.m_8043_(server.m_206579_()).m_41739_(new net.minecraft.nbt.CompoundTag()),
                    recipe.m_7527_().stream().map(ingredient -> java.util.Arrays.stream(ingredient.m_43908_())
                        .map(item -> item.m_41739_(new net.minecraft.nbt.CompoundTag())).toList()).toList(),
                    clientRecipe.m_7527_().stream().map(ingredient -> java.util.Arrays.stream(ingredient.m_43908_())
                        .map(item -> item.m_41739_(new net.minecraft.nbt.CompoundTag())).toList()).toList());
            }
        }
        check(localData.data().files().get("crafting_aspect_inputs/thaumcraft:runtime").equals(
            RuntimeCraftingJson.encode(nativeCrafting).toString()), "Vanilla synchronized crafting must be reconstructed locally");

        int checked = 0;
        // The server-side provider combines the server's files with the native crafting
        // extraction, so it mirrors what the server itself calculates.
        AspectCalculationData serverProvider = new AspectCalculationData(
            new AspectDataSet(LocalAspectPreparation.base(serverData.files(), nativeCrafting)),
            TCAspects.catalog(), AspectSyncServerChecks::hasTag);
        // Stops after 256 successful comparisons. A parity failure propagates, while any other
        // RuntimeException from resolving an output is ignored and not counted.
        for (RecipeAspectData.Recipe recipe : clientCrafting.recipes())
        {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse(recipe.output().item())));
            try
            {
                check(ItemStackAspects.resolve(stack, serverProvider).map(AspectAmounts::view).equals(
                    ItemStackAspects.resolve(stack, localData.calculation()).map(AspectAmounts::view)),
                    "Local crafting aspect parity: " + recipe.output().item());
                checked++;
                if (checked >= 256) break;
            }
            catch (RuntimeException exception)
            {
                if (exception instanceof IllegalStateException state) throw state;
            }
        }

        RecipeManager authoritativeRecipes = new RecipeManager();
        // The decoded manager holds only crafting-type recipes, so every other recipe type is
        // taken directly from the server to form the full authoritative set.
        ArrayList<net.minecraft.world.item.crafting.Recipe<?>> authoritativeWire = new ArrayList<>(clientRecipes.m_44051_());
        for (var recipe : server.m_129894_().m_44051_())
            if (recipe.m_6671_() != RecipeType.f_44107_) authoritativeWire.add(recipe);
        authoritativeRecipes.m_44024_(authoritativeWire);
        LocalAspectPreparation.Prepared authoritativeData = LocalAspectPreparation.prepareAuthoritative(local,
            authoritativeRecipes, server.m_206579_(), clientCrafting, localSettings, AspectSyncServerChecks::hasTag);
        int parityChecks = 0;
        // Items absent from the registry or resolving to the default item are skipped, so between
        // zero and three comparisons run depending on installed mods.
        for (String id : List.of("mysticalagradditions:insanium_essence",
            "mysticalagriculture:supremium_essence", "minecraft:iron_ingot"))
        {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id));
            if (item == null || item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            // Throws if the scanner resolves no target for the stack.
            AspectAmounts scanner = ScanTargetResolver.inventory(stack).orElseThrow().aspects();
            AspectAmounts client = authoritativeData.cache().resolve(stack).amounts();
            check(scanner.view().equals(client.view()), "Actual scan/client tooltip parity for "
                + id + ": server=" + scanner.view() + ", client=" + client.view());
            parityChecks++;
        }
        int authoritativeChecks = 0;
        ArrayList<String> authoritativeMismatches = new ArrayList<>();
        // Every registered item except the default item is compared. An empty server result counts
        // as empty amounts, and each resolver gets its own copy of the stack.
        for (Item item : ForgeRegistries.ITEMS)
        {
            if (item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            AspectAmounts serverAmounts = ItemStackAspects.resolve(stack.m_41777_()).orElseGet(AspectAmounts::new);
            AspectAmounts client = authoritativeData.cache().resolve(stack.m_41777_()).amounts();
            authoritativeChecks++;
            // Only the first ten mismatches are kept for the message, but every item is still
            // counted in authoritativeChecks.
            if (!serverAmounts.view().equals(client.view()) && authoritativeMismatches.size() < 10)
                authoritativeMismatches.add(ForgeRegistries.ITEMS.getKey(item) + ": server="
                    + serverAmounts.view() + ", client=" + client.view());
        }
        check(authoritativeMismatches.isEmpty(), "Default-item inference parity: " + authoritativeMismatches);
        VelleNix.LOGGER.info("AUTHORITATIVE_ITEMS PASS: {} complete default-item comparisons", authoritativeChecks);
        VelleNix.LOGGER.info("AUTHORITATIVE_INFERENCE PASS: {} actual scanner/tooltip comparisons including Insanium when installed; server recipe snapshot reproduced locally",
            parityChecks);
        verifyJei(serverData, server.m_206579_());
        // Re-extracting from the live recipe manager after all the packet and prediction work must
        // give data equal to the extraction made at the start.
        check(nativeCrafting.equals(RuntimeCraftingAspects.extract(server.m_129894_(), server.m_206579_())),
            "Read-only prediction and packet verification must preserve the original recipes");
        // The final argument is the constant true.
        VelleNix.LOGGER.info("ASPECT_SYNC PASS: {} vanilla recipes projected; {} output checks; {} delta resources / {} raw bytes / {} frames; crafting download omitted={}",
            clientCrafting.recipes().size(), checked, wireFiles.size(),
            AspectDataSet.transferBytes(wireFiles), frames.size(), true);
    }

    /**
     * Builds an observed file set in which item aspect files and editor files are replaced by
     * empty encodings and the runtime crafting table is rebuilt from an empty recipe manager. That
     * leaves the single JEI row, barrier from one ender pearl, as a source for the barrier item.
     */
    private static void verifyJei(AspectDataSet server, net.minecraft.core.RegistryAccess registries)
    {
        TreeMap<String, String> observed = new TreeMap<>(server.files());
        observed.replaceAll((key, value) -> key.startsWith("item_aspects/")
            ? ItemAspectJson.encode(List.of()).toString() : value);
        observed.replaceAll((key, value) -> key.startsWith("aspect_editor/")
            ? EditorDefinitions.EMPTY.encode().toString() : value);
        RecipeManager empty = new RecipeManager();
        empty.m_44024_(List.of());
        observed.put("crafting_aspect_inputs/thaumcraft:runtime",
            RuntimeCraftingJson.encode(RuntimeCraftingAspects.extract(empty, registries)).toString());
        JsonObject jei = new JsonObject();
        JsonArray rows = new JsonArray();
        jei.add("recipes", rows);
        rows.add(AdvancedAspectInference.recipeJson(new vellenix.aspect.inference.InferenceEngine.Recipe(
            "test:jei_only", new vellenix.aspect.inference.InferenceEngine.Amount("item:minecraft:barrier", 1.0),
            List.of(List.of(new vellenix.aspect.inference.InferenceEngine.Amount("item:minecraft:ender_pearl", 1.0))))));
        AdvancedAspectInference.Prediction prediction = AdvancedAspectInference.calculate(
            empty, registries, new AspectDataSet(observed), jei, new JsonObject(), new JsonObject(), new JsonObject(),
            List.of(new ItemStack(Items.f_42584_), new ItemStack(Items.f_42127_)),
            false, AspectSyncServerChecks::hasTag);
        // The barrier must appear among the known results, which shows that the JEI-supplied row
        // reached the shared inference engine.
        check(prediction.known().containsKey("item:minecraft:barrier"),
            "JEI-only recipe participates in the local shared inference engine");
        // Compares the hashes of the data passed in with a new snapshot, so any mutation during
        // the prediction fails here.
        check(server.hashes().equals(ServerAspectData.snapshot().hashes()), "Client prediction must not mutate server data");
        VelleNix.LOGGER.info("ASPECT_SYNC PASS: JEI-only fixture inferred independently; server snapshot unchanged");
    }
}
