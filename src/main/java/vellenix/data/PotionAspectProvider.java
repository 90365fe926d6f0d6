/*
 * Reads the old potion definitions from potion-aspects.json in the directory named by the
 * vellenix.legacyBaseline system property. It works out which old metadata values map onto a
 * modern potion and writes that mapping as a data pack file. Each metadata is run through the
 * game's data fixer to get a modern item id and potion id. It is kept only if the registered
 * potion's effects match the old ones one for one. The result holds the full definitions, every
 * metadata that passed, and one chosen metadata per modern variant.
 */
package vellenix.data;

import com.google.gson.JsonParser;
import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.item.PotionAspectData;
import vellenix.aspect.item.PotionAspectJson;
import vellenix.aspect.item.PotionAspectRules;

public class PotionAspectProvider implements DataProvider {
    private final PackOutput output;

    public PotionAspectProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            var source = JsonParser.parseString(
                    Files.readString(Path.of(System.getProperty("vellenix.legacyBaseline")).resolve("potion-aspects.json")))
                    .getAsJsonArray();
            var definitions = PotionAspectJson.definitions(source);
            // Maps each modern variant to the first standard metadata that produced it.
            var canonical = new LinkedHashMap<PotionAspectData.Variant, Integer>();
            // Maps every accepted metadata to its variant, whether standard or not.
            var represented = new LinkedHashMap<Integer, PotionAspectData.Variant>();
            // Sorting by key makes the traversal ascending, so putIfAbsent below keeps the lowest
            // standard metadata for each variant.
            definitions.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                int meta = entry.getKey();
                if (meta == 32767) return;
                // The fixer's input is a one-item potion stack that carries the metadata as Damage
                // and has an empty tag.
                var stack = new CompoundTag();
                stack.m_128359_("id", "minecraft:potion");
                stack.m_128376_("Damage", (short) meta);
                stack.m_128344_("Count", (byte) 1);
                stack.m_128365_("tag", new CompoundTag());
                // Converts from data version 99 to the version obtained from SharedConstants. A
                // missing id or Potion field reads as an empty string and then fails the checks
                // below.
                var converted = DataFixers.m_14512_().update(
                        References.f_16782_,
                        new Dynamic<>(NbtOps.f_128958_, stack), 99, SharedConstants.m_183709_().m_183476_().m_193006_());
                var variantId = converted.get("id").asString("");
                var potionId = converted.get("tag").get("Potion").asString("");
                if (!variantId.equals("minecraft:potion") && !variantId.equals("minecraft:splash_potion")) return;
                var id = ResourceLocation.m_135820_(potionId);
                // A null or unregistered potion id drops this metadata.
                if (id == null || !ForgeRegistries.POTIONS.containsKey(id)) return;
                var modernEffects = ForgeRegistries.POTIONS.getValue(id).m_43488_();
                var oldEffects = entry.getValue().effects();
                // Effects are compared pairwise by position. A different list length, an effect
                // whose registry id differs from PotionAspectRules.modernEffect of the old id, or
                // a differing amplifier rejects the metadata.
                if (modernEffects.size() != oldEffects.size()) return;
                for (int i = 0; i < modernEffects.size(); i++) {
                    var modernId = ForgeRegistries.MOB_EFFECTS.getKey(modernEffects.get(i).m_19544_()).toString();
                    if (!modernId.equals(PotionAspectRules.modernEffect(oldEffects.get(i).id())) ||
                            modernEffects.get(i).m_19564_() != oldEffects.get(i).amplifier()) return;
                }
                var variant = new PotionAspectData.Variant(variantId, potionId);
                represented.put(meta, variant);
                // && binds tighter than ||, so the eight listed values count as standard
                // regardless of the bit tests. Any other value needs effects, a range of 8192–8319
                // or 16384–16511, bit 0x10 clear, and not both 0x20 and 0x40 set. For example,
                // 8193 passes the bit tests, 8208 fails on 0x10, and 8289 fails on 0x60.
                boolean standard = Set.of(0, 16, 32, 64, 16384, 16400, 16416, 16448).contains(meta) ||
                        (entry.getValue().effects().size() > 0 && ((meta >= 8192 && meta < 8320) || (meta >= 16384 && meta < 16512))) &&
                        (meta & 0x10) == 0 && (meta & 0x60) != 0x60;
                if (standard) canonical.putIfAbsent(variant, meta);
            });
            var generated = new PotionAspectData(definitions, canonical, represented);
            // Fewer than 40 standard variants throws an IllegalStateException. It escapes the
            // IOException handler, so no file is written.
            if (canonical.size() < 40) throw new IllegalStateException("Incomplete standard legacy potion conversion");
            VelleNix.LOGGER.info("Generated {} old potion definitions, {} standard variants and {} represented metadata values",
                    definitions.size(), canonical.size(), represented.size());
            return DataProvider.m_253162_(cache, PotionAspectJson.encode(generated),
                    this.output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/potion_aspects/legacy.json"));
        } catch (IOException failure) {
            // Read failures come back as a failed future rather than a thrown exception.
            return CompletableFuture.failedFuture(failure);
        }
    }

    @Override
    public String m_6055_() {
        return "TC4 legacy potion identities and effect inputs";
    }
}
