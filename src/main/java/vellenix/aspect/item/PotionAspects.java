/*
 * Holds potion aspect data loaded on each resource reload from exactly one file, thaumcraft:legacy
 * under potion_aspects, and turns item stacks into old potion keys. Reload decodes that file with
 * PotionAspectJson, checks each represented variant against the Forge potion registry and its
 * splash flag, then publishes it in the volatile data field. data() throws before that and after
 * stopped clears it. key reads the stack's Potion tag and any preserved metadata and lets
 * PotionAspectData.metadata choose the old metadata. decorate adds aspects for potion keys through
 * PotionAspectRules.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.sync.ServerAspectData;

public class PotionAspects {
    /**
     * Volatile so that readers on other threads see a fully built PotionAspectData after a reload.
     */
    private static volatile PotionAspectData data;
    /**
     * Stack tag key under which an old metadata value may be kept; key reads it only when it is
     * stored as an int.
     */
    public static final String LEGACY_METADATA_TAG = "tc4_legacy_potion_metadata";

    private PotionAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) { event.addListener(new Reload()); }
    public static void stopped(ServerStoppedEvent event) { data = null; }
    public static PotionAspectData data() {
        var current = data;
        if (current == null) throw new IllegalStateException("Potion aspect definitions have not loaded");
        return current;
    }

    public static AspectAmounts decorate(RecipeAspectData.Key key, AspectAmounts amounts) {
        // Non-potion keys return early, so data() is not called, and cannot throw, for them.
        if (!key.item().equals("minecraft:potion")) return amounts;
        // The rules object is built for each call from the current data and catalog, so it
        // reflects the latest reload.
        return new PotionAspectRules(data().definitions(), TCAspects.catalog()).decorate(key, amounts);
    }

    public static Optional<RecipeAspectData.Key> key(ItemStack stack) {
        // Repeats the stack checks of the overload below first, so stacks they reject return empty
        // without calling data(), which throws before loading.
        if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_) || !stack.m_41782_())
            return Optional.empty();
        return key(stack, data());
    }

    /**
     * Takes the data explicitly so a caller can resolve against a snapshot it already holds.
     */
    public static Optional<RecipeAspectData.Key> key(ItemStack stack, PotionAspectData current) {
        if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_)) return Optional.empty();
        if (!stack.m_41782_()) return Optional.empty();
        var potionId = ResourceLocation.m_135820_(stack.m_41783_().m_128461_("Potion"));
        if (potionId == null) return Optional.empty();
        var variant = new PotionAspectData.Variant(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(),
                potionId.toString());
        // 3 is the NBT int tag type
        var preserved = stack.m_41783_().m_128425_(LEGACY_METADATA_TAG, 3)
                ? Integer.valueOf(stack.m_41783_().m_128451_(LEGACY_METADATA_TAG)) : null;
        // Empty when the pair has neither a matching preserved metadata nor a default.
        var metadata = current.metadata(variant, preserved);
        // Both potion and splash stacks produce keys for minecraft:potion; splash is told apart
        // only by the definition behind the metadata.
        return metadata == null ? Optional.empty()
                : Optional.of(new RecipeAspectData.Key("minecraft:potion", metadata));
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "potion_aspects"); }
        @Override protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                       ProfilerFiller profiler) {
            var id = new ResourceLocation("thaumcraft", "legacy");
            // Anything but exactly that one file, including an extra file from another pack, fails
            // the reload.
            if (files.size() != 1 || !files.containsKey(id))
                throw new IllegalArgumentException("Expected one complete legacy potion definition");
            var candidate = PotionAspectJson.decode(files.get(id));
            for (var entry : candidate.represented().entrySet()) {
                var variant = entry.getValue();
                if (!variant.item().equals("minecraft:potion") && !variant.item().equals("minecraft:splash_potion"))
                    throw new IllegalArgumentException("Unsupported potion item");
                // new ResourceLocation throws on a malformed ID, so a bad potion string also fails
                // the reload.
                if (!ForgeRegistries.POTIONS.containsKey(new ResourceLocation(variant.potion())))
                    throw new IllegalArgumentException("Unknown potion type");
                // The lookup cannot be null because the PotionAspectData constructor requires a
                // definition for every represented metadata; splash_potion needs splash true and
                // potion needs false.
                if (candidate.definitions().get(entry.getKey()).splash()
                        != variant.item().equals("minecraft:splash_potion"))
                    throw new IllegalArgumentException("Potion splash identity mismatch");
            }
            // Assigned only after every check passes, so a failure leaves the previously loaded
            // data in place.
            data = candidate;
            ServerAspectData.capture("potion_aspects", files);
            VelleNix.LOGGER.info(
                    "Loaded {} legacy potion definitions and {} standard modern potion variants",
                    candidate.definitions().size(), candidate.defaults().size());
        }
    }
}
