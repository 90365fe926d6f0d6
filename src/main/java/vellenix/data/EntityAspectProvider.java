/*
 * Builds entity aspect mappings and emits them as two JSON files in the data pack under
 * thaumcraft/entity_aspects. vanilla.json encodes the rules returned by LegacyEntityDefinitions.
 * taint.json encodes every rule assembled locally: two written-out taint entries, one pech rule
 * for each type, and one rule for each row of a compact string table. Both files are produced in
 * one call, and the returned future joins the two writes.
 */
package vellenix.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspectRule;

public class EntityAspectProvider implements DataProvider {
    private final PackOutput output;

    public EntityAspectProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        Path root = output.m_247566_(PackOutput.Target.DATA_PACK).resolve("thaumcraft/entity_aspects");
        // This mutable list is seeded with the two longhand taint rules; every later rule is
        // appended to it, and the whole list becomes taint.json.
        var taint = new ArrayList<>(List.of(
                new EntityAspectRule("thaumcraft:taint_spider", "Thaumcraft.TaintSpider", EntityAspectRule.Variant.ANY, "", List.of(new EntityAspectRule.Quantity("vitium", 1), new EntityAspectRule.Quantity("terra", 1))),
                new EntityAspectRule("thaumcraft:taint_spore", "Thaumcraft.TaintSpore", EntityAspectRule.Variant.ANY, "", List.of(new EntityAspectRule.Quantity("vitium", 2), new EntityAspectRule.Quantity("aer", 2))))
        );
        // Pech rules are keyed by type index. For example, rarity 0 yields PECH_FORAGER with the
        // string PechType0 and humanus 2, praecantatio 2, permutatio 2 and lucrum 2.
        for (int rarity = 0; rarity < 3; rarity++) {
            var aspects = new ArrayList<EntityAspectRule.Quantity>();
            aspects.add(new EntityAspectRule.Quantity("humanus", 2));
            // Type 2 gets double praecantatio and, per the next line, no fourth aspect; type 1
            // adds telum where type 0 adds lucrum.
            aspects.add(new EntityAspectRule.Quantity("praecantatio", rarity == 2 ? 4 : 2));
            aspects.add(new EntityAspectRule.Quantity("permutatio", 2));
            if (rarity != 2) aspects.add(new EntityAspectRule.Quantity(rarity == 0 ? "lucrum" : "telum", 2));
            taint.add(new EntityAspectRule("thaumcraft:pech", "Thaumcraft.Pech",
                    new EntityAspectRule.Variant[]{EntityAspectRule.Variant.PECH_FORAGER, EntityAspectRule.Variant.PECH_MAGE, EntityAspectRule.Variant.PECH_ARCHER}[rarity],
                    "PechType" + rarity, aspects));
        }
        // Each row holds the entity path, the legacy name suffix and space-separated name=amount
        // pairs; every rule made from a row matches any variant and has an empty fourth field.
        for (String[] row : new String[][]{
                {"primal_orb", "PrimalOrb", "aer=5 perditio=10 praecantatio=10 potentia=10"},
                {"thaumic_slime", "ThaumSlime", "limus=2 praecantatio=1 aqua=1"},
                {"taint_hive", "TaintSwarmer", "vitium=2 aer=2"},
                {"taint_swarm", "TaintSwarm", "vitium=3 aer=3"},
                {"tainted_chicken", "TaintedChicken", "vitium=2 volatus=2 aer=1"},
                {"tainted_cow", "TaintedCow", "vitium=3 terra=3"},
                {"tainted_pig", "TaintedPig", "vitium=2 terra=2"},
                {"tainted_sheep", "TaintedSheep", "vitium=2 terra=2"},
                {"tainted_villager", "TaintedVillager", "vitium=3 aer=2"},
                {"tainted_creeper", "TaintedCreeper", "vitium=2 ignis=2"},
                {"brainy_zombie", "BrainyZombie", "exanimis=3 humanus=1 cognitio=1 terra=1"},
                {"giant_brainy_zombie", "GiantBrainyZombie", "exanimis=4 humanus=2 cognitio=1 terra=2"},
                {"golem", "Golem", "aer=2 terra=2 praecantatio=2"},
                {"taintacle", "Taintacle", "vitium=3 aqua=2"},
                {"taintacle_small", "TaintacleTiny", "vitium=1 aqua=1"},
                {"fire_bat", "Firebat", "bestia=2 volatus=1 ignis=2"},
                {"mind_spider", "MindSpider", "vitium=2 ignis=2"},
                {"eldritch_guardian", "EldritchGuardian", "alienis=4 mortuus=2 exanimis=4"},
                {"eldritch_orb", "EldritchOrb", "alienis=2 mortuus=2"},
                {"cultist_knight", "CultistKnight", "alienis=1 humanus=2 perditio=1"},
                {"cultist_cleric", "CultistCleric", "alienis=1 humanus=2 perditio=1"}
        }) {
            taint.add(new EntityAspectRule(
                    "thaumcraft:" + row[0],
                    "Thaumcraft." + row[1],
                    EntityAspectRule.Variant.ANY,
                    "",
                    Arrays.stream(row[2].split(" ")).map(entry -> {
                        // For "vitium=3 aer=3" this gives vitium 3 then aer 3, in order. An entry
                        // without '=' or with a non-numeric amount throws out of this method.
                        String[] parts = entry.split("=");
                        return new EntityAspectRule.Quantity(parts[0], Integer.parseInt(parts[1]));
                    }).toList()
            ));
        }
        // Both files go through the shared cache, and the returned future finishes only when both
        // writes have.
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, EntityAspectJson.encode(LegacyEntityDefinitions.rules()), root.resolve("vanilla.json")),
                DataProvider.m_253162_(cache, EntityAspectJson.encode(taint), root.resolve("taint.json"))
        );
    }

    @Override
    public String m_6055_() { return "TC4 vanilla entity aspect mappings"; }
}
