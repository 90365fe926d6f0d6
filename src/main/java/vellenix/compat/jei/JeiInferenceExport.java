/*
 * Builds on the client a JSON snapshot of the JEI recipes that reduce to item and fluid amounts,
 * and writes it as jei-recipes.json for local aspect inference. The JEI runtime arrives through
 * runtime. That call, a recipe reload and a logout each mark an export as pending and throw away
 * any snapshot that is built or half built. At the end of each client tick, once a level is loaded
 * and advanced inference is enabled, tick calls prepared. prepared advances a time-sliced Job
 * across several ticks until every category has been walked, and tick then saves the result. The
 * client command and export only schedule or save that same snapshot.
 */
package vellenix.compat.jei;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.inference.InferenceEngine;
import vellenix.aspect.inference.InferenceFiles;
import vellenix.client.ClientItemAspects;
import vellenix.config.TCConfig;

public class JeiInferenceExport {
    private static IJeiRuntime runtime;
    /**
     * Set when a save is wanted; cleared only after tick has handed a finished snapshot to save.
     */
    private static boolean pending;
    /**
     * Ticks to wait before exporting; both 1 and 0 let the next qualifying tick go ahead, because
     * the decrement then reaches zero or below.
     */
    private static int delay;
    /**
     * The projection in progress, kept across ticks; null when none is running.
     */
    private static Job job;
    /**
     * The finished snapshot holding format and recipes, reused until invalidate clears it.
     */
    private static JsonObject prepared;
    private static int generation;

    /** Advances whenever any currently published inference snapshot becomes stale. */
    public static int generation() {
        return generation;
    }

    /**
     * Clears both the partial job and the finished snapshot, so the next prepared call starts a
     * new walk over current JEI data.
     */
    private static void invalidate() {
        job = null;
        prepared = null;
        generation++;
    }

    /** True once JEI has supplied its runtime. */
    public static boolean ready() {
        return runtime != null;
    }

    /** A copy of all JEI item ingredients; empty if JEI is unavailable. */
    public static List<ItemStack> items() {
        if (runtime == null) return List.of();
        try {
            return new ArrayList<>(runtime.getIngredientManager()
                    .getAllIngredients(VanillaTypes.ITEM_STACK));
        } catch (RuntimeException | LinkageError failure) {
            VelleNix.LOGGER.warn("Cannot enumerate JEI inference items", failure);
            return List.of();
        }
    }

    /**
     * Advances the recipe projection a step at a time and returns the snapshot once it is finished. A failure ends
     * the projection with the rows gathered so far.
     */
    public static Optional<JsonObject> prepared() {
        // Nothing is projected until JEI is present and client item aspects report ready; until
        // then callers get an empty result.
        if (runtime == null || !ClientItemAspects.inputsReady()) return Optional.empty();
        if (prepared != null) return Optional.of(prepared);
        try {
            if (job == null) job = new Job();
            // Each call advances the walk by one slice. The snapshot is built only on the call
            // where the job reports done, so callers must poll over several ticks.
            job.advance();
            if (job.done) {
                prepared = new JsonObject();
                prepared.addProperty("format", 1);
                prepared.add("recipes", job.rows);
                job = null;
            }
        } catch (RuntimeException | LinkageError failure) {
            VelleNix.LOGGER.warn(
                    "Cannot finish JEI recipe projection; unavailable categories will be omitted from local inference",
                    failure);
            // The rows gathered so far become the snapshot, so prepared is non-null and the walk
            // is not retried until the next invalidate.
            prepared = new JsonObject();
            prepared.addProperty("format", 1);
            prepared.add("recipes", job == null ? new JsonArray() : job.rows);
            job = null;
        }
        return Optional.ofNullable(prepared);
    }

    /** Stores the JEI runtime and schedules a fresh export. */
    public static void runtime(IJeiRuntime value) {
        runtime = value;
        // A null runtime clears pending, so no export is attempted without JEI.
        pending = value != null;
        delay = 1;
        invalidate();
    }

    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent ignored) {
        pending = true;
        delay = 1;
        invalidate();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut ignored) {
        pending = true;
        delay = 1;
        invalidate();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, and only while an export is pending, JEI is present and a
        // client level exists.
        if (event.phase != TickEvent.Phase.END || !pending || runtime == null
                || Minecraft.m_91087_().f_91073_ == null) return;
        if (--delay > 0) return;
        // Export only while advanced inference is enabled.
        if (!TCConfig.SERVER.advancedAspectInference.get()) return;
        Optional<JsonObject> snapshot = prepared();
        // pending stays set while the snapshot is still being built, so later ticks keep advancing
        // it.
        if (snapshot.isEmpty()) return;
        pending = false;
        save(snapshot.get());
    }

    private static void save(JsonObject root) {
        // The count is read before the asynchronous write starts, so the log reports the rows that
        // were handed over.
        int count = root.getAsJsonArray("recipes").size();
        InferenceFiles.writeAsync(InferenceFiles.directory(), "jei-recipes.json", root)
                .whenComplete((ignored, error) -> {
            if (error != null) VelleNix.LOGGER.error("JEI inference index save failed", error);
            else VelleNix.LOGGER.info(
                    "Saved {} local JEI inference recipes; applied on next world load or /reload (no live server refresh)",
                    count);
        });
    }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        // Refuses when JEI is missing or inference is off. Otherwise it sets pending with no
        // delay, so the next tick builds or saves the export.
        event.getDispatcher().register(Commands.m_82127_("tc_inference_export").executes(context -> {
            if (runtime == null) {
                context.getSource().m_81352_(Component.m_237113_("JEI is not ready."));
                return 0;
            }
            if (!TCConfig.SERVER.advancedAspectInference.get()) {
                context.getSource().m_81352_(Component.m_237113_(
                        "Enable 进阶要素推断 (advanced_aspect_inference) on the server first."));
                return 0;
            }
            pending = true;
            delay = 0;
            context.getSource().m_288197_(() -> Component.m_237113_(
                    "JEI export queued; completion is logged. The saved index applies on next world load or /reload. Dedicated servers: copy config/thaumcraft/advanced-inference/jei-recipes.json to the server first."
            ), false);
            return 1;
        }));
    }

    /** Saves the prepared snapshot, or queues one if none is ready; returns the number of saved recipes. */
    public static int export() throws IOException {
        // When no snapshot is ready, the export is only queued and 0 is returned; the tick handler
        // saves it later.
        if (runtime == null) throw new IllegalStateException("JEI is not ready");
        if (prepared == null) {
            pending = true;
            delay = 0;
            return 0;
        }
        save(prepared);
        return prepared.getAsJsonArray("recipes").size();
    }

    /**
     * Walks every JEI category and its recipes as a flat state machine, so work can stop after any
     * step and resume on the next advance call while rows builds up across calls. The category
     * list is captured from the runtime when the job is created.
     */
    private static class Job {
        final Iterator<? extends IRecipeCategory<?>> categories = runtime.getRecipeManager()
                .createRecipeCategoryLookup().get().toList().iterator();
        final JsonArray rows = new JsonArray();
        IRecipeCategory category;
        Iterator<?> recipes = Collections.emptyIterator();
        /**
         * index numbers recipes within the current category and feeds the fallback ids; failures
         * counts recipes in that category that were rejected or threw.
         */
        int index, failures;
        boolean done;

        void advance() {
            // With steps costing about 1 ms each, the loop stops after about 5 steps; cheap steps
            // are capped at 48.
            long end = System.nanoTime() + 5_000_000L;
            // Each call does at most 48 steps or about 5 ms of work.
            for (int steps = 0; !done && steps++ < 48 && System.nanoTime() < end;) {
                // One step handles either one recipe or a move to the next category; done is set
                // only when both iterators are exhausted.
                if (recipes.hasNext()) {
                    Object recipe = recipes.next();
                    try {
                        if (!append(category, recipe, index, rows)) failures++;
                    } catch (RuntimeException | LinkageError error) {
                        failures++;
                        VelleNix.LOGGER.debug("Skipping JEI inference recipe in {}: {}",
                                category.getRecipeType().getUid(), error.toString());
                    } finally {
                        index++;
                    }
                    // Three failures in a category abandon its remaining recipes. Both exceptions
                    // and a false return from append, meaning JEI could build no layout, count as
                    // failures.
                    if (failures >= 3) {
                        VelleNix.LOGGER.warn(
                                "Stopping JEI inference category {} after repeated layout failures",
                                category.getRecipeType().getUid());
                        recipes = Collections.emptyIterator();
                    }
                } else if (categories.hasNext()) {
                    category = categories.next();
                    index = 0;
                    failures = 0;
                    // Thaumcraft and vanilla categories are skipped.
                    String namespace = category.getRecipeType().getUid().m_135827_();
                    // A skipped category still costs a step, because continue returns to the loop
                    // test, which counts the next step.
                    if (namespace.equals("thaumcraft") || namespace.equals("minecraft")) {
                        recipes = Collections.emptyIterator();
                        continue;
                    }
                    try {
                        recipes = runtime.getRecipeManager().createRecipeLookup(category.getRecipeType()).get()
                                .toList().iterator();
                    } catch (RuntimeException | LinkageError error) {
                        recipes = Collections.emptyIterator();
                    }
                } else done = true;
            }
        }
    }

    /**
     * Turns one recipe into an inference row using JEI's own slot layout. It returns false only
     * when no layout can be created. A recipe that can be read but isn't supported returns true
     * and adds no row, so it does not count as a failure.
     */
    private static <T> boolean append(IRecipeCategory<T> recipeCategory, T recipe, int index,
                                      JsonArray rows) {
        IRecipeManager manager = runtime.getRecipeManager();
        Optional<IRecipeLayoutDrawable<T>> created = manager.createRecipeLayoutDrawable(recipeCategory, recipe,
                runtime.getJeiHelpers().getFocusFactory().getEmptyFocusGroup());
        if (created.isEmpty()) return false;
        var inputs = new ArrayList<List<InferenceEngine.Amount>>();
        var outputs = new ArrayList<InferenceEngine.Amount>();
        boolean supported = true;
        for (IRecipeSlotView view : created.get().getRecipeSlotsView().getSlotViews()) {
            // Only input and output slots matter; other roles and empty slots are ignored.
            if (view.getRole() != RecipeIngredientRole.INPUT && view.getRole() != RecipeIngredientRole.OUTPUT) continue;
            if (view.isEmpty()) continue;
            var choices = new ArrayList<InferenceEngine.Amount>();
            for (var typed : view.getAllIngredients().toList()) {
                Object ingredient = typed.getIngredient();
                // Each alternative in a slot becomes one choice. Items use their stack count, and
                // fluids are converted from millibuckets to buckets, so 250 becomes 0.25. A tagged
                // fluid or any other ingredient type marks the whole recipe unsupported.
                if (ingredient instanceof ItemStack stack && !stack.m_41619_()) {
                    choices.add(new InferenceEngine.Amount(
                            AdvancedAspectInference.key(stack.m_41777_()), stack.m_41613_()));
                } else if (ingredient instanceof FluidStack fluid && !fluid.isEmpty() && !fluid.hasTag()) {
                    choices.add(new InferenceEngine.Amount("fluid:"
                            + ForgeRegistries.FLUIDS.getKey(fluid.getFluid()), fluid.getAmount() / 1000.0));
                } else {
                    // Cannot prove a conservative aspect equation; omit this JEI-only recipe.
                    supported = false;
                }
            }
            if (choices.isEmpty()) supported = false;
            // Each input slot stays a separate list of alternatives, while the choices from all
            // output slots are merged into one list.
            if (view.getRole() == RecipeIngredientRole.INPUT) inputs.add(choices);
            else outputs.addAll(choices);
        }
        // A row needs at least one input slot and exactly one output choice; an output slot with
        // two alternatives also fails this test.
        if (!supported || inputs.isEmpty() || outputs.size() != 1) return true;
        ResourceLocation name = recipeCategory.getRegistryName(recipe);
        // The id is the category uid, a slash, then the recipe's registry name or, if it has none,
        // its position in the category, for example ending in /7.
        String id = recipeCategory.getRecipeType().getUid() + "/" + (name == null ? index : name);
        rows.add(AdvancedAspectInference.recipeJson(
                new InferenceEngine.Recipe(id, outputs.get(0), inputs)));
        return true;
    }

    private JeiInferenceExport() {}
}
