/*
 * Builds one data-pack JSON file of weighted loot bag rows, each row a stack object plus a
 * three-number weight array for the common, uncommon and rare tiers. rows() supplies the fixed
 * rows, and definition() appends potion rows built from potion-aspects.json in a baseline
 * directory. For each potion row, potion() runs an old potion metadata through the game's data
 * fixer and checks the fixed potion against the baseline's effects. m_213708_ reads the baseline
 * path from a system property and writes the finished object under the data pack target.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.PotionAspectJson;
import vellenix.aspect.item.PotionAspectRules;
import vellenix.content.ElementalRingType;

/** Emits the three-tier loot bag pools, including one row per old potion with effects. */
public class LegacyBagLootProvider implements DataProvider {
    /**
     * Root of the generated pack; m_213708_ resolves the data pack target from it.
     */
    private final PackOutput output;

    public LegacyBagLootProvider(PackOutput output) {
        this.output = output;
    }

    /** The tier templates, the rows that need no baseline. */
    public static JsonArray rows() {
        // Weights are passed as common, uncommon, rare, and a zero keeps the stack out of that
        // tier, so gold coins appear once per tier with counts 1, 2 and 3.
        JsonArray entries = new JsonArray();
        add(entries, stack("thaumcraft:gold_coin", 1), 2500, 0, 0);
        add(entries, stack("thaumcraft:gold_coin", 2), 0, 2250, 0);
        add(entries, stack("thaumcraft:gold_coin", 3), 0, 0, 2000);
        add(entries, stack("thaumcraft:primordial_pearl", 1), 0, 0, 1);
        add(entries, stack("minecraft:nether_star", 1), 0, 0, 1);
        add(entries, stack("minecraft:diamond", 1), 10, 50, 50);
        add(entries, stack("minecraft:emerald", 1), 15, 75, 75);
        add(entries, stack("minecraft:gold_ingot", 1), 100, 100, 100);
        add(entries, stack("minecraft:ender_pearl", 1), 100, 100, 100);
        add(entries, stack("thaumcraft:knowledge_fragment", 1), 25, 25, 25);
        // The mundane amulet, ring and belt appear only in the common tier.
        for (String type : new String[] {"amulet", "ring", "belt"}) {
            add(entries, stack("thaumcraft:mundane_" + type, 1), 10, 0, 0);
        }
        // One row per ElementalRingType constant, with the item id built from its path(), weighted
        // 5 uncommon and 7 rare.
        for (ElementalRingType type : ElementalRingType.values()) {
            add(entries, stack("thaumcraft:" + type.path(), 1), 0, 5, 7);
        }
        // The precharged_amulet flag is set on the stack object rather than on the row, so it is
        // written inside "stack".
        JsonObject amulet = stack("thaumcraft:lesser_vis_amulet", 1);
        amulet.addProperty("precharged_amulet", true);
        add(entries, amulet, 0, 6, 6);
        add(entries, stack("thaumcraft:runic_ring_lesser", 1), 0, 5, 5);
        add(entries, stack("minecraft:experience_bottle", 1), 5, 10, 20);
        add(entries, stack("minecraft:enchanted_golden_apple", 1), 1, 2, 3);
        add(entries, stack("minecraft:golden_apple", 1), 3, 6, 9);
        add(entries, stack("minecraft:book", 1), 10, 10, 10);
        return entries;
    }

    /** Raw pack-relative tier templates and distinctly identified old potion rows. */
    public static JsonObject definition(Path baseline) throws IOException {
        JsonArray entries = rows();
        // Keys of this map are old potion metadata values, and the loop below looks up every
        // combination it builds, so the baseline must hold all 96 (16 bases × 2 × 3).
        Map<Integer, PotionAspectRules.Definition> old =
                PotionAspectJson.definitions(JsonParser.parseString(Files.readString(baseline.resolve("potion-aspects.json"))).getAsJsonArray());
        for (int base = 0; base <= 0xF; base++) {
            for (int splash = 0; splash <= 1; splash++) {
                for (int variant = 0; variant <= 2; variant++) {
                    // Packs the base (0 to 15), the 0x2000 or 0x4000 bit chosen by splash, and a
                    // variant bit (none, 0x20 or 0x40) into one metadata; for example, base 5,
                    // splash 1 and variant 2 give 0x4045, which is 16453.
                    int metadata = base | (splash == 0 ? 0x2000 : 0x4000) | (variant == 1 ? 0x20 : variant == 2 ? 0x40 : 0);
                    PotionAspectRules.Definition definition = old.get(metadata);
                    // A gap in the baseline aborts generation with IllegalStateException, which
                    // m_213708_ does not catch.
                    if (definition == null) {
                        throw new IllegalStateException("Missing old potion evidence for " + metadata);
                    }
                    // Combinations with no effects get no row; the others weigh variant+1 in every
                    // tier, so variant 0 gives 1,1,1 and variant 2 gives 3,3,3.
                    if (!definition.effects().isEmpty()) {
                        add(entries, potion(metadata, definition), variant + 1, variant + 1, variant + 1);
                    }
                }
            }
        }
        JsonObject root = new JsonObject();
        root.add("entries", entries);
        return root;
    }

    /** Deterministically upgrades one old full item stack and verifies its represented effect sequence. */
    private static JsonObject potion(int metadata, PotionAspectRules.Definition definition) {
        // Builds the old full stack form: id, Damage holding the metadata as a short, Count 1 and
        // an empty tag.
        CompoundTag legacy = new CompoundTag();
        legacy.m_128359_("id", "minecraft:potion");
        legacy.m_128376_("Damage", (short) metadata);
        legacy.m_128344_("Count", (byte) 1);
        legacy.m_128365_("tag", new CompoundTag());
        // Updates the stack with the game's data fixer from version 99 to the running game's data
        // version, so the modern potion id comes from the fixer rather than from a table kept
        // here.
        Dynamic<Tag> fixed = DataFixers.m_14512_().update(References.f_16782_,
                new Dynamic<>(NbtOps.f_128958_, legacy), 99, SharedConstants.m_183709_().m_183476_().m_193006_());
        CompoundTag converted = (CompoundTag) fixed.getValue();
        CompoundTag tag = converted.m_128469_("tag");
        // The fixed tag's Potion string names the registry entry whose effects are compared below.
        Potion potion = ForgeRegistries.POTIONS.getValue(ResourceLocation.parse(tag.m_128461_("Potion")));
        // Rejects a potion whose effect count differs from the baseline, so the per-index checks
        // below line up one to one.
        if (potion == null || potion.m_43488_().size() != definition.effects().size()) {
            throw new IllegalStateException("Unrepresented old loot potion " + metadata);
        }
        ListTag effects = new ListTag();
        for (int index = 0; index < definition.effects().size(); index++) {
            PotionAspectRules.Effect old = definition.effects().get(index);
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(
                    ResourceLocation.parse(PotionAspectRules.modernEffect(old.id())));
            // Effects are matched by position: each baseline effect must resolve through
            // modernEffect to the same registry effect, with the same amplifier, as the fixed
            // potion's effect at that index. Duration is not compared, and the baseline duration
            // is the one written.
            if (effect == null
                    || potion.m_43488_().get(index).m_19544_() != effect
                    || potion.m_43488_().get(index).m_19564_() != old.amplifier()) {
                throw new IllegalStateException("Mismatched old loot potion " + metadata);
            }
            effects.add(new MobEffectInstance(effect, old.duration(), old.amplifier()).m_19555_(new CompoundTag()));
        }
        // Records the original metadata and the baseline effect list beside the fixed Potion id in
        // the stack's tag.
        tag.m_128405_("tc4_legacy_potion_metadata", metadata);
        tag.m_128365_("tc4_legacy_potion_effects", effects);
        // The item id comes from the fixer's output rather than the minecraft:potion given as
        // input, and the whole tag is stored in its string form under nbt.
        JsonObject result = stack(converted.m_128461_("id"), 1);
        result.addProperty("nbt", tag.toString());
        return result;
    }

    /**
     * Gives a minimal stack JSON with only an item id and a count; callers add extra properties to
     * the returned object.
     */
    private static JsonObject stack(String id, int count) {
        JsonObject stack = new JsonObject();
        stack.addProperty("item", id);
        stack.addProperty("count", count);
        return stack;
    }

    /**
     * Appends one row whose weights array keeps the common, uncommon, rare order of the
     * parameters.
     */
    private static void add(JsonArray entries, JsonObject stack, int common, int uncommon, int rare) {
        JsonObject row = new JsonObject();
        row.add("stack", stack);
        JsonArray weights = new JsonArray();
        weights.add(common);
        weights.add(uncommon);
        weights.add(rare);
        row.add("weights", weights);
        entries.add(row);
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            // The baseline directory comes from the vellenix.legacyBaseline system property. If
            // it is unset, Path.of gets null and this call throws rather than returning a failed
            // future. Only an IOException from reading potion-aspects.json becomes a failed
            // future.
            return DataProvider.m_253162_(cache, definition(Path.of(System.getProperty("vellenix.legacyBaseline"))),
                    output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/legacy_bag_loot/bags.json"));
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    @Override
    public String m_6055_() {
        return "TC4 complete three-tier loot bag pools";
    }
}
