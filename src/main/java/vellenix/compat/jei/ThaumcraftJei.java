/*
 * Connects the mod's browser recipes and aspects to JEI. It registers one recipe category per
 * recipe kind, an aspect ingredient type, catalysts and transfer handlers. Once the JEI runtime is
 * up, the plugin listens to client ticks and rebuilds its state whenever the connection, recipe
 * data, dynamic definitions or aspect version changes. Recipes reach the shared `incoming` queue
 * from a local catalog, server packets, per-item aspect queries and per-item dynamic queries.
 * flushIncoming removes duplicates by signature and then adds the new recipes to JEI or unhides
 * ones it already holds. Work on each tick is capped by counts and by a two millisecond deadline.
 */
package vellenix.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientBrowserRecipes;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.client.EditorSearch;
import vellenix.content.ArcaneWorkbenchMenu;
import vellenix.content.InfusionRecipe;
import vellenix.content.RunicGear;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.network.BrowserRecipesPacket;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;

/**
 * JEI finds the plugin through this annotation; the single instance keeps all the mutable state
 * below across JEI callbacks and Forge events.
 */
@JeiPlugin
public class ThaumcraftJei implements IModPlugin {
    /**
     * Ingredient type for aspects; it is the key under which aspects are registered, added or
     * removed at runtime, and placed into recipe slots.
     */
    public static final IIngredientType<AspectValue> ASPECTS = () -> AspectValue.class;
    /**
     * LinkedHashMap keeps the insertion order of the kinds below, so categories are registered in
     * that order; a recipe finds its type through TYPES.get(recipe.kind()).
     */
    public static final Map<String, RecipeType<BrowserRecipe>> TYPES = new LinkedHashMap<>();
    static {
        for (String kind : List.of("arcane", "crucible", "infusion", "infusion_enchantment", "aspect_combine", "item_aspects")) {
            TYPES.put(kind, RecipeType.create("thaumcraft", kind, BrowserRecipe.class));
        }
    }

    /**
     * Non-null only between onRuntimeAvailable and onRuntimeUnavailable; tick and receive return
     * early while it is null.
     */
    private IJeiRuntime runtime;
    /**
     * Counts end-phase client ticks that have a player, a level and a connection; it paces work
     * with the % 2 and % 10 checks in tick.
     */
    private int ticks;
    /**
     * Raised on every refresh; receive drops any catalog packet whose request number differs, so
     * packets answering an earlier refresh are ignored.
     */
    private int catalogRequest;
    /**
     * Raised on RecipesUpdatedEvent; the applied* fields hold the versions seen at the last
     * refresh, and their -1 start makes the first eligible tick refresh because dataVersion starts
     * at 0.
     */
    private int dataVersion;
    private int appliedDataVersion = -1, appliedDefinitionsVersion = -1, appliedAspectVersion = -1;
    /**
     * True from refresh until the local catalog reports done or a last catalog packet arrives;
     * while true, tick only drains the catalog and skips item queries.
     */
    private boolean pendingCatalog;
    /**
     * Built at the end of refresh, drained a chunk per processed tick, and nulled once done() is
     * true.
     */
    private BrowserRecipes.Catalog localCatalog;
    private int sentAt;

    /**
     * Per-item aspect queries, keyed by presentationKey, whose values are single-count stack
     * copies; each completed query turns into one item_aspects recipe.
     */
    private final ClientQueryCache<CompoundTag, ItemStack, BrowserRecipe> queries = new ClientQueryCache<>();
    /**
     * Per-item dynamic queries keyed by BrowserQueryStacks.key; each stack taken from here is run
     * against every dynamic definition, one definition per loop step.
     */
    private final ClientQueryCache<CompoundTag, ItemStack, BrowserRecipe> dynamicQueries = new ClientQueryCache<>();
    /**
     * Loaded in refresh before any stack is offered, since offer queues dynamic queries only when
     * this list is non-empty.
     */
    private List<InfusionRecipe> dynamicDefinitions = List.of();
    /**
     * Stack whose dynamic definitions are being worked through; while it passes m_41619_, tick
     * takes the next stack from dynamicQueries.
     */
    private ItemStack dynamicStack = ItemStack.f_41583_;
    /**
     * Index of the next definition to run for dynamicStack; when it reaches
     * dynamicDefinitions.size() that stack is complete.
     */
    private int dynamicAt;

    /**
     * Maps each signature to the first recipe object handed to JEI with it; refresh and logout
     * keep it, so a recipe that comes back later is unhidden instead of being added twice.
     */
    private final Map<String, BrowserRecipe> registered = new LinkedHashMap<>();
    /**
     * Identity-based, so membership follows the exact objects given to JEI regardless of how
     * BrowserRecipe defines equals.
     */
    private final Set<BrowserRecipe> visible = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Recipes waiting for flushIncoming; producers check for 512 before adding a batch, so the
     * queue can briefly grow past that size.
     */
    private final Deque<BrowserRecipe> incoming = new ArrayDeque<>();
    /**
     * Aspect tags currently added to JEI as ingredients; updateAspects compares the catalog
     * against it.
     */
    private final Set<String> visibleAspects = new HashSet<>();
    /**
     * Compared by reference with the client's current connection object, so a new connection
     * triggers a refresh.
     */
    private Object connectionIdentity;
    /**
     * Remembers item keys whose queries failed so they are skipped until the next refresh, logout
     * or runtime teardown clears it.
     */
    private final QueryFailureIsolation<CompoundTag> failures = new QueryFailureIsolation<>();

    @Override public ResourceLocation getPluginUid() { return ResourceLocation.parse("thaumcraft:jei"); }
    /**
     * For every registered item the filter keeps under "thaumcraft", JEI tells stacks apart by the
     * BrowserQueryStacks.key string, so stacks with different query keys are listed separately.
     */
    @Override public void registerItemSubtypes(ISubtypeRegistration r) {
        ForgeRegistries.ITEMS.getEntries().stream().filter(e -> e.getKey().m_135782_().m_135827_().equals("thaumcraft"))
            .forEach(e -> r.registerSubtypeInterpreter(e.getValue(), (s, c) -> BrowserQueryStacks.key(s).toString()));
    }
    @Override public void registerIngredients(IModIngredientRegistration r) {
        // Registered with no initial aspects; updateAspects adds and removes them at runtime once
        // the aspect catalog is ready.
        r.register(ASPECTS, List.of(), new AspectHelper(), new AspectRenderer());
    }
    @Override public void registerCategories(IRecipeCategoryRegistration r) {
        for (String kind : TYPES.keySet()) r.addRecipeCategories(new Category(kind, r.getJeiHelpers().getGuiHelper()));
    }
    @Override public void registerRecipeCatalysts(IRecipeCatalystRegistration r) {
        // The infusion matrix serves both infusion kinds; aspect_combine gets no catalyst.
        r.addRecipeCatalyst(new ItemStack(TCArcane.BLOCK.get()), TYPES.get("arcane"));
        r.addRecipeCatalyst(new ItemStack(TCArcane.CRUCIBLE.get()), TYPES.get("crucible"));
        r.addRecipeCatalyst(new ItemStack(TCItems.THAUMOMETER.get()), TYPES.get("item_aspects"));
        r.addRecipeCatalyst(new ItemStack(TCArcane.INFUSION_MATRIX.get()), TYPES.get("infusion"), TYPES.get("infusion_enchantment"));
    }
    @Override public void registerRecipeTransferHandlers(IRecipeTransferRegistration r) {
        r.addRecipeTransferHandler(new InfusionInventoryTransfer(), TYPES.get("infusion"));
        // Arcane workbench transfer needs exactly 9 item inputs; grid slots are menu slots 2 to 10
        // and inventory slots are 11 to 46, 36 in all.
        IRecipeTransferInfo<ArcaneWorkbenchMenu, BrowserRecipe> info = new IRecipeTransferInfo<>() {
            @Override public Class<ArcaneWorkbenchMenu> getContainerClass() { return ArcaneWorkbenchMenu.class; }
            @Override public Optional<MenuType<ArcaneWorkbenchMenu>> getMenuType() { return Optional.of(TCArcane.MENU.get()); }
            @Override public RecipeType<BrowserRecipe> getRecipeType() { return TYPES.get("arcane"); }
            @Override public boolean canHandle(ArcaneWorkbenchMenu menu, BrowserRecipe recipe) { return recipe.inputs().size() == 9; }
            @Override public List<Slot> getRecipeSlots(ArcaneWorkbenchMenu menu, BrowserRecipe recipe) { return List.copyOf(menu.f_38839_.subList(2, 11)); }
            @Override public List<Slot> getInventorySlots(ArcaneWorkbenchMenu menu, BrowserRecipe recipe) { return List.copyOf(menu.f_38839_.subList(11, 47)); }
        };
        // JEI's basic handler is built from info but not registered itself; the wrapper below is
        // registered instead, and it passes the slots view through ArcaneTransferSlots.items and
        // builds a new view before delegating.
        IRecipeTransferHandler<ArcaneWorkbenchMenu, BrowserRecipe> delegate = r.getTransferHelper().createUnregisteredRecipeTransferHandler(info);
        r.addRecipeTransferHandler(new IRecipeTransferHandler<ArcaneWorkbenchMenu, BrowserRecipe>() {
            @Override public Class<ArcaneWorkbenchMenu> getContainerClass() { return ArcaneWorkbenchMenu.class; }
            @Override public Optional<MenuType<ArcaneWorkbenchMenu>> getMenuType() { return Optional.of(TCArcane.MENU.get()); }
            @Override public RecipeType<BrowserRecipe> getRecipeType() { return TYPES.get("arcane"); }
            @Override public IRecipeTransferError transferRecipe(ArcaneWorkbenchMenu menu, BrowserRecipe recipe, IRecipeSlotsView slots, Player player, boolean max, boolean transfer) {
                return delegate.transferRecipe(menu, recipe, r.getTransferHelper().createRecipeSlotsView(ArcaneTransferSlots.items(slots)), player, max, transfer);
            }
        }, TYPES.get("arcane"));
    }

    /**
     * The receiver and the event bus are hooked up here, so no packets or ticks reach the plugin
     * before the runtime field is set.
     */
    @Override public void onRuntimeAvailable(IJeiRuntime r) {
        runtime = r;
        JeiInferenceExport.runtime(r);
        ClientBrowserRecipes.receiver = this::receive;
        MinecraftForge.EVENT_BUS.register(this);
        // Runs a text search through JEI's ingredient filter and collects the distinct items
        // found; the finally block puts back the previous filter text even if the filter throws,
        // so the visible search box keeps its text.
        EditorSearch.search = text -> {
            IIngredientFilter filter = r.getIngredientFilter();
            String previous = filter.getFilterText();
            try {
                filter.setFilterText(text);
                HashSet<Item> items = new HashSet<>();
                filter.getFilteredIngredients(VanillaTypes.ITEM_STACK)
                        .forEach(stack -> items.add(stack.m_41720_()));
                return items;
            } finally {
                filter.setFilterText(previous);
            }
        };
    }
    /**
     * Undoes onRuntimeAvailable and clears all caches; the receiver becomes a no-op so later
     * packets are dropped, and appliedDataVersion -1 with a null connectionIdentity forces a
     * refresh once a new runtime is available.
     */
    @Override public void onRuntimeUnavailable() {
        JeiInferenceExport.runtime(null);
        EditorSearch.search = null;
        MinecraftForge.EVENT_BUS.unregister(this);
        ClientBrowserRecipes.receiver = p -> {};
        runtime = null; queries.clear(); failures.clear(); dynamicQueries.clear();
        dynamicDefinitions = List.of(); dynamicStack = ItemStack.f_41583_;
        registered.clear(); visible.clear(); incoming.clear(); visibleAspects.clear();
        connectionIdentity = null; appliedDataVersion = -1;
    }
    /**
     * Only bumps the version; the rebuild itself happens on the next processed tick.
     */
    @SubscribeEvent public void reload(RecipesUpdatedEvent event) { dataVersion++; }
    /**
     * Hides what is shown but keeps registered, so after a reconnect the same recipes are unhidden
     * instead of being re-added; a null connectionIdentity makes the next tick refresh.
     */
    @SubscribeEvent public void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (runtime != null) hideAll();
        queries.clear(); failures.clear(); incoming.clear(); pendingCatalog = false; connectionIdentity = null;
        dynamicQueries.clear(); dynamicStack = ItemStack.f_41583_; dynamicDefinitions = List.of();
    }
    /**
     * Groups visible recipes by the type of their kind and hides each group; every type gets a
     * call even with an empty list, and runtime must be set.
     */
    private void hideAll() {
        for (RecipeType<BrowserRecipe> type : TYPES.values()) {
            runtime.getRecipeManager().hideRecipes(type, visible.stream().filter(r -> TYPES.get(r.kind()) == type).toList());
        }
        visible.clear();
    }

    /**
     * Failures are keyed by the item's registry id as a string plus, when m_41782_ holds, the
     * m_6426_ result of its m_41783_ data, so one failing item and data pair is skipped without
     * blocking other stacks of that item; callers treat a false return as failure.
     */
    private boolean isolated(ItemStack stack, Runnable action) {
        CompoundTag identity = new CompoundTag();
        identity.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
        if (stack.m_41782_()) identity.m_128365_("tag", stack.m_41783_().m_6426_());
        return failures.run(identity, action,
                (key, error) -> VelleNix.LOGGER.warn("Skipping failed JEI item query for {} until data reload/reconnect", key.m_128461_("id"), error));
    }
    /**
     * front is true for stacks from the player's inventory and menu, so they are queued ahead of
     * the bulk offer of every JEI stack made in refresh.
     */
    private void offer(ItemStack stack, boolean front) {
        if (stack.m_41619_()) return;
        isolated(stack, () -> {
            var key = ClientItemAspects.key(stack);
            // Keys whose m_263179_ value exceeds 262144 are dropped before anything is queued.
            if (key.m_263179_() > 262144) return;
            // The supplier delays the m_255036_(1) copy until the cache needs a value for that
            // key.
            queries.offerLazy(presentationKey(stack, key), () -> stack.m_255036_(1), front);
            if (!dynamicDefinitions.isEmpty() && (stack.m_41763_() || stack.m_41720_() instanceof RunicGear)
                    && stack.m_41782_() && BrowserQueryStacks.eligible(stack)) {
                // Dynamic queries are queued only while definitions exist, for stacks that pass
                // m_41763_ or are RunicGear, carry data, and pass BrowserQueryStacks.eligible.
                dynamicQueries.offerLazy(BrowserQueryStacks.key(stack), () -> stack.m_255036_(1), front);
            }
        });
    }
    /**
     * Pairs the aspect key with JEI's recipe-context unique id, so stacks that JEI treats as one
     * subtype and that have equal aspects share a single query; needs runtime.
     */
    private CompoundTag presentationKey(ItemStack stack, CompoundTag aspects) {
        var key = new CompoundTag();
        key.m_128365_("aspects", aspects);
        key.m_128359_("subtype", runtime.getIngredientManager().getIngredientHelper(VanillaTypes.ITEM_STACK).getUniqueId(stack, UidContext.Recipe));
        return key;
    }
    /**
     * Versions are recorded first, so the check in tick does not start another refresh at once,
     * and catalogRequest is raised so answers to earlier requests are dropped.
     */
    private void refresh(Minecraft mc) {
        appliedDataVersion = dataVersion; appliedDefinitionsVersion = ClientBrowserRecipes.dataVersion;
        appliedAspectVersion = ClientItemAspects.version();
        connectionIdentity = mc.m_91403_();
        catalogRequest++; sentAt = ticks;
        // Old recipes are hidden and every queue is cleared before new work is queued, so nothing
        // from the previous data survives into the new pass.
        hideAll(); incoming.clear(); queries.clear(); failures.clear(); pendingCatalog = true;
        dynamicQueries.clear(); dynamicStack = ItemStack.f_41583_;
        // Definitions must be loaded before the offers below, or offer would queue no dynamic
        // queries.
        dynamicDefinitions = BrowserRecipes.dynamicDefinitions(mc.f_91073_);
        updateAspects();
        // Every JEI item stack is queued at the back; inventory stacks offered later go in front
        // of them.
        runtime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK).forEach(stack -> offer(stack, false));
        localCatalog = BrowserRecipes.catalog(mc.f_91073_, ClientItemAspects.calculation().identity());
    }

    @SubscribeEvent public void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick is handled once.
        if (event.phase != TickEvent.Phase.END || runtime == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91403_() == null) return;
        // Ticks are counted before the parity check; only even ticks do work, and the % 10 checks
        // below then run on every fifth processed tick.
        ticks++; if (ticks % 2 != 0) return;
        // Nothing is shown while aspects are not ready, and the refresh waits until they are.
        if (!ClientItemAspects.ready()) {
            if (!visible.isEmpty()) hideAll();
            return;
        }
        if (connectionIdentity != mc.m_91403_() || appliedDataVersion != dataVersion
                || appliedDefinitionsVersion != ClientBrowserRecipes.dataVersion
                || appliedAspectVersion != ClientItemAspects.version()) refresh(mc);
        // The identity set stops the same stack object from being offered twice when the carried
        // stack or a menu slot also shows up in the inventory scan.
        if (ticks % 10 == 0) {
            Set<ItemStack> live = Collections.newSetFromMap(new IdentityHashMap<>());
            var inv = mc.f_91074_.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++) {
                var stack = inv.m_8020_(i);
                if (live.add(stack)) offer(stack, true);
            }
            if (live.add(mc.f_91074_.f_36096_.m_142621_())) offer(mc.f_91074_.f_36096_.m_142621_(), true);
            for (var slot : mc.f_91074_.f_36096_.f_38839_)
                if (live.add(slot.m_7993_())) offer(slot.m_7993_(), true);
        }
        // Flushes at most 128 queued recipes every tenth tick, in the order they were queued.
        if (ticks % 10 == 0) flushIncoming();
        // The catalog goes first: while it is pending, the tick drains it with the same 32 and two
        // million nanosecond limits used below, then returns before any item query runs.
        if (pendingCatalog) {
            if (incoming.size() < 512) incoming.addAll(localCatalog.drain(32, 2_000_000L));
            if (localCatalog.done()) { pendingCatalog = false; localCatalog = null; }
            return;
        }
        // Two million nanoseconds is a two millisecond budget shared by both query loops below.
        long deadline = System.nanoTime() + 2_000_000L;
        for (int i = 0; i < 32 && incoming.size() < 512; i++) {
            ClientQueryCache.Batch<ItemStack> batch = queries.begin(1);
            if (batch.values().isEmpty()) break;
            ItemStack stack = batch.values().get(0);
            // A one-slot array lets the lambda pass the aspect key out, so the failure path can
            // release it; it stays null if computing the key threw.
            CompoundTag[] displayed = new CompoundTag[1];
            if (!isolated(stack, () -> {
                CompoundTag aspectKey = ClientItemAspects.key(stack);
                displayed[0] = aspectKey;
                CompoundTag display = presentationKey(stack, aspectKey);
                // An unresolved result throws inside isolated, which counts as a failure and leads
                // to the discard branch.
                ClientItemAspects.Result result = ClientItemAspects.resolve(stack, aspectKey).orElseThrow();
                BrowserRecipe recipe = BrowserRecipes.item(stack, result.identity(), result.amounts());
                queries.complete(batch.id(), List.of(recipe), ignored -> display);
                incoming.add(recipe);
            })) {
                queries.discard(batch.id());
                if (displayed[0] != null) ClientItemAspects.discard(displayed[0]);
            }
            // The deadline is checked after each query, so at least one query runs even on a slow
            // tick.
            if (System.nanoTime() >= deadline) break;
        }
        // Uses whatever time the item loop left; each step runs one definition against the current
        // dynamic stack.
        for (int i = 0; i < 32 && incoming.size() < 512 && System.nanoTime() < deadline; i++) {
            if (dynamicStack.m_41619_()) {
                ClientQueryCache.Batch<ItemStack> stacks = dynamicQueries.begin(1);
                if (stacks.values().isEmpty()) break;
                dynamicStack = stacks.values().get(0);
                dynamicAt = 0;
            }
            // dynamicAt moves forward inside the lambda. With 3 definitions a stack takes three
            // steps, runs indices 0 to 2, and is completed when dynamicAt reaches 3; a failure
            // discards the stack at any step.
            if (!isolated(dynamicStack, () -> incoming.addAll(BrowserRecipes.dynamicItem(
                    mc.f_91073_, dynamicStack, dynamicDefinitions.get(dynamicAt++))))) {
                dynamicQueries.discard(dynamicQueries.current().id());
                dynamicStack = ItemStack.f_41583_;
            } else if (dynamicAt == dynamicDefinitions.size()) {
                dynamicQueries.complete(dynamicQueries.current().id(), List.of(), ignored -> null);
                dynamicStack = ItemStack.f_41583_;
            }
        }
    }
    /**
     * Compares catalog tags with those already shown. With {a, b} visible and {b, c} current, it
     * removes a, adds c and leaves b; the amount is always 1 because amounts do not change an
     * aspect's identity.
     */
    private void updateAspects() {
        HashSet<String> current = new HashSet<>();
        for (Aspect aspect : TCAspects.catalog().all()) current.add(aspect.tag());
        List<AspectValue> hidden = visibleAspects.stream().filter(tag -> !current.contains(tag)).map(tag -> new AspectValue(tag, 1)).toList();
        List<AspectValue> shown = current.stream().filter(tag -> !visibleAspects.contains(tag)).map(tag -> new AspectValue(tag, 1)).toList();
        if (!hidden.isEmpty()) runtime.getIngredientManager().removeIngredientsAtRuntime(ASPECTS, hidden);
        if (!shown.isEmpty()) runtime.getIngredientManager().addIngredientsAtRuntime(ASPECTS, shown);
        visibleAspects.clear(); visibleAspects.addAll(current);
    }
    /**
     * Builds the duplicate-check key from the recipe's fields and serialized stacks, with '|'
     * before each input slot and '/' between instability and xp, so identical recipes from the
     * local catalog and from packets match.
     */
    private static String signature(BrowserRecipe value) {
        StringBuilder result = new StringBuilder(value.kind()).append(value.id()).append(value.research())
                .append(value.aspectInputs()).append(value.aspectOutputs())
                .append(value.instability()).append('/').append(value.xp()).append(value.dynamic());
        for (var input : value.inputs()) {
            result.append('|');
            for (ItemStack stack : input) result.append(stack.m_41739_(new CompoundTag()));
        }
        return result.append(value.output().m_41739_(new CompoundTag())).toString();
    }
    /**
     * Accepts only catalog packets for the current request while a catalog is pending; a last
     * packet ends the pending state even if the local catalog is not done.
     */
    private void receive(BrowserRecipesPacket packet) {
        if (runtime == null || !packet.catalog() || !pendingCatalog || packet.request() != catalogRequest) return;
        incoming.addAll(packet.recipes()); sentAt = ticks; if (packet.last()) pendingCatalog = false;
    }
    /**
     * Handles up to 128 recipes per call. New signatures are registered and added, known but
     * hidden ones are unhidden using the object JEI already holds, and known visible ones are
     * dropped; each kind gets one add call and one unhide call.
     */
    private void flushIncoming() {
        HashMap<String, List<BrowserRecipe>> added = new HashMap<>(), shown = new HashMap<>();
        for (int i = 0; i < 128 && !incoming.isEmpty(); i++) {
            BrowserRecipe recipe = incoming.removeFirst();
            String key = signature(recipe);
            BrowserRecipe current = registered.get(key);
            RecipeType<BrowserRecipe> type = TYPES.get(recipe.kind());
            if (current == null) { registered.put(key, recipe); added.computeIfAbsent(recipe.kind(), ignored -> new ArrayList<>()).add(recipe); visible.add(recipe); }
            else if (!visible.contains(current)) {
                shown.computeIfAbsent(recipe.kind(), ignored -> new ArrayList<>()).add(current);
                visible.add(current);
            }
        }
        added.forEach((kind, values) -> runtime.getRecipeManager().addRecipes(TYPES.get(kind), values));
        shown.forEach((kind, values) -> runtime.getRecipeManager().unhideRecipes(TYPES.get(kind), values));
    }

    /**
     * Aspect ingredient value; amount is the number drawn on the icon and shown in the tooltip.
     */
    public record AspectValue(String tag, int amount) {}
    /**
     * Identity is the tag alone, so amounts never split one aspect into separate ingredients;
     * copyIngredient can return the same record because its fields cannot be reassigned.
     */
    public static class AspectHelper implements IIngredientHelper<AspectValue> {
        @Override public IIngredientType<AspectValue> getIngredientType() { return ASPECTS; }
        @Override public String getDisplayName(AspectValue ingredient) {
            return Component.m_237110_("thaumcraft.jei.aspect_name", TCAspects.catalog().require(ingredient.tag()).displayName()).getString()
                    + " " + Component.m_237115_(TCAspects.catalog().require(ingredient.tag()).descriptionKey()).getString();
        }
        @Override public String getUniqueId(AspectValue ingredient, UidContext context) { return ingredient.tag(); }
        @Override public ResourceLocation getResourceLocation(AspectValue ingredient) {
            // Tags without a namespace get "thaumcraft:", so "abc" becomes thaumcraft:abc while
            // "x:abc" is parsed unchanged.
            return ResourceLocation.parse(ingredient.tag().contains(":") ? ingredient.tag() : "thaumcraft:" + ingredient.tag());
        }
        @Override public AspectValue copyIngredient(AspectValue ingredient) { return ingredient; }
        @Override public long getAmount(AspectValue ingredient) { return ingredient.amount(); }
        @Override public AspectValue normalizeIngredient(AspectValue ingredient) { return new AspectValue(ingredient.tag(), 1); }
        @Override public String getErrorInfo(AspectValue ingredient) { return String.valueOf(ingredient); }
        /**
         * Valid only with a positive amount and a tag the catalog can find.
         */
        @Override public boolean isValidIngredient(AspectValue ingredient) {
            return ingredient != null && ingredient.amount() > 0 && TCAspects.catalog().find(ingredient.tag()).isPresent();
        }
        @Override public ItemStack getCheatItemStack(AspectValue ingredient) { return ItemStack.f_41583_; }
    }
    public static class AspectRenderer implements IIngredientRenderer<AspectValue> {
        /**
         * With no local player the aspect counts as unknown; otherwise it is known when m_7500_
         * holds or the knowledge snapshot knows it.
         */
        private static boolean known(AspectValue value) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            return player != null && (player.m_7500_() || ClientKnowledge.snapshot().map(k -> k.knows(TCAspects.catalog().require(value.tag()))).orElse(false));
        }
        /**
         * Unknown aspects are drawn with an empty tag cell; the count is right-aligned against x
         * 17, so text 10 pixels wide starts at x 7, and the m_280168_ calls shift it to z 200 and
         * undo that afterwards.
         */
        @Override public void render(GuiGraphics graphics, AspectValue ingredient) {
            boolean discovered = known(ingredient);
            AspectTooltips.draw(graphics, Minecraft.m_91087_().f_91062_,
                    new AspectTooltips.Cell(discovered ? ingredient.tag() : "", ""), 0, 0);
            Font font = Minecraft.m_91087_().f_91062_;
            String text = Integer.toString(ingredient.amount());
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(0, 0, 200);
            graphics.m_280056_(font, text, 17 - font.m_92895_(text), 9, 0xFFFFFF, true);
            graphics.m_280168_().m_85849_();
        }
        @Override public List<Component> getTooltip(AspectValue ingredient, TooltipFlag flag) {
            // Unknown aspects show only "?", so neither the name nor the amount is revealed.
            if (!known(ingredient)) return List.of(Component.m_237113_("?"));
            Aspect aspect = TCAspects.catalog().require(ingredient.tag());
            return List.of(
                    Component.m_237110_("thaumcraft.jei.aspect_name", aspect.displayName()),
                    Component.m_237115_(aspect.descriptionKey()),
                    Component.m_237110_("thaumcraft.jei.amount", ingredient.amount()));
        }
    }
    /**
     * One instance per recipe kind; the background is a blank drawable of the layout size, with
     * the artwork drawn in draw.
     */
    public static class Category implements IRecipeCategory<BrowserRecipe> {
        private final String kind;
        private final IDrawable background;
        private final IDrawable icon;
        public Category(String kind, IGuiHelper gui) {
            this.kind = kind;
            this.background = gui.createBlankDrawable(JeiRecipeLayout.width(kind), JeiRecipeLayout.height(kind));
            this.icon = gui.createDrawableItemStack(JeiResearchLink.categoryIcon(kind));
        }
        @Override public RecipeType<BrowserRecipe> getRecipeType() { return TYPES.get(kind); }
        @Override public Component getTitle() { return Component.m_237115_("thaumcraft.jei." + kind); }
        @Override public IDrawable getBackground() { return background; }
        @Override public IDrawable getIcon() { return icon; }
        /**
         * For infusion kinds, input 0 is named items/0 and the rest components/i; other kinds use
         * items/i. Costs and aspect outputs go through a TreeMap so slots are ordered by tag, and
         * all aspect outputs share one position until a scroll grid arranges them.
         */
        @Override public void setRecipe(IRecipeLayoutBuilder b, BrowserRecipe r, IFocusGroup f) {
            for (int i = 0; i < r.inputs().size(); i++) {
                var position = JeiRecipeLayout.item(kind, i, r.inputs().size());
                b.addSlot(RecipeIngredientRole.INPUT, position.x(), position.y())
                .setSlotName(JeiRecipeLayout.infusion(kind) && i > 0 ? "components/" + i : "items/" + i).addItemStacks(r.inputs().get(i));
            }
            if (!r.output().m_41619_()) {
                var output = JeiRecipeLayout.output(kind);
                b.addSlot(RecipeIngredientRole.OUTPUT, output.x(), output.y()).addItemStack(r.output());
                List<ItemStack> books = JeiResearchLink.enchantmentBooks(r);
                // Enchantment books are added as invisible outputs, so looking up a book finds
                // this recipe without an extra slot being drawn.
                if (!books.isEmpty()) b.addInvisibleIngredients(RecipeIngredientRole.OUTPUT).addItemStacks(books);
            }
            int cost = 0;
            for (var e : new TreeMap<>(r.aspectInputs()).entrySet()) {
                var position = JeiRecipeLayout.cost(kind, cost++, r.aspectInputs().size());
                b.addSlot(RecipeIngredientRole.INPUT, position.x(), position.y()).setSlotName("cost/" + (cost - 1))
                .addIngredient(ASPECTS, new AspectValue(e.getKey(), e.getValue()));
            }
            int out = 0;
            for (var e : new TreeMap<>(r.aspectOutputs()).entrySet())
                b.addSlot(RecipeIngredientRole.OUTPUT, kind.equals("aspect_combine") ? 132 : 54, 24).setSlotName("aspects/" + out++).addIngredient(ASPECTS, new AspectValue(e.getKey(), e.getValue()));
        }
        /**
         * Adds scroll grids when slots exceed what the layout can show. Components use 6 by 2 at
         * (8, 66); costs use 3 by 2 at x 28 for crucible, 4 by 1 at x 8 for aspect_combine, and 8
         * by 2 at x 8 otherwise; item_aspects always uses 6 by 5 at (54, 24).
         */
        @Override public void createRecipeExtras(IRecipeExtrasBuilder b, BrowserRecipe r, IFocusGroup f) {
            if (JeiRecipeLayout.infusion(kind)
                    && JeiRecipeLayout.scrollComponents(r.inputs().size()))
                grid(b, "components/", 6, 2, 8, 66);
            if (r.aspectInputs().size() > JeiRecipeLayout.costCapacity(kind))
                grid(b, "cost/", kind.equals("crucible") ? 3 : kind.equals("aspect_combine") ? 4 : 8,
                        kind.equals("aspect_combine") ? 1 : 2, kind.equals("crucible") ? 28 : 8,
                        JeiRecipeLayout.costY(kind));
            if (kind.equals("item_aspects")) grid(b, "aspects/", 6, 5, 54, 24);
            else if (r.aspectOutputs().size() > 1) grid(b, "aspects/", 1, 2, 132, 24);
        }
        /**
         * Picks slots by name prefix, so "components/" never matches the items/0 slot; with no
         * matching slots no widget is added.
         */
        private static void grid(IRecipeExtrasBuilder b, String prefix, int columns, int rows, int x, int y) {
            List<IRecipeSlotDrawable> slots = b.getRecipeSlots().getSlots().stream()
                    .filter(slot -> slot.getSlotName().orElse("").startsWith(prefix))
                    .toList();
            if (!slots.isEmpty()) b.addScrollGridWidget(slots, columns, rows).setPosition(x, y);
        }
        @Override public void draw(BrowserRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            Font font = Minecraft.m_91087_().f_91062_;
            JeiRecipeArtwork.draw(graphics, kind);
            JeiResearchLink.draw(graphics, recipe);
            if (kind.equals("infusion_enchantment")) {
                // Levels come from the id text after the last "/levels/", so an id ending in
                // "/levels/1/3" shows levels 1 and 3.
                String data = recipe.id().substring(recipe.id().lastIndexOf("/levels/") + 8);
                String[] levels = data.split("/");
                graphics.m_280614_(font, Component.m_237110_("thaumcraft.jei.enchantment_levels",
                        levels[0], levels[1]), 8, 0, 0x555555, false);
            }
            // An item_aspects recipe with no aspects shows the unknown text when dynamic and the
            // empty text otherwise, wrapped to 115 pixels.
            if (kind.equals("item_aspects") && recipe.aspectOutputs().isEmpty()) {
                graphics.m_280554_(font, Component.m_237115_(recipe.dynamic()
                        ? "thaumcraft.jei.unknown" : "thaumcraft.jei.empty"), 52, 24, 115, 0x555555);
            }
        }
        /**
         * Research tooltips appear over the book area, and for infusion_enchantment also over the
         * top 12 pixels where the levels line is drawn.
         */
        @Override public List<Component> getTooltipStrings(BrowserRecipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
            return JeiRecipeLayout.overBook(kind, mouseX, mouseY)
                    || (kind.equals("infusion_enchantment") && mouseY < 12)
                    ? JeiResearchLink.tooltip(recipe) : List.of();
        }
        /**
         * Only mouse button 0 over the book opens the research link; its result tells JEI whether
         * the click was handled.
         */
        @Override public boolean handleInput(BrowserRecipe recipe, double mouseX, double mouseY, InputConstants.Key input) {
            if (input.m_84868_() == InputConstants.Type.MOUSE
                    && input.m_84873_() == 0
                    && JeiRecipeLayout.overBook(kind, mouseX, mouseY))
                return JeiResearchLink.open(recipe);
            return false;
        }
    }
}
