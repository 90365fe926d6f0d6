/*
 * After model baking, and only when a system property asks for it, walks each registered item in a
 * fixed set of namespaces and checks its baked inventory model. An item whose model is null or is
 * the model from m_119409_() is a failure. A model answering true to m_7521_() is listed for
 * visual inspection. Every other model has its quads queried for each direction and the null face,
 * and each quad's sprite is compared with MissingTextureAtlasSprite.m_118071_(). The counts and
 * sorted sets are written as pretty JSON to tc4-client-asset-audit.json in the game directory and
 * summarised in the log.
 */
package vellenix.client;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;

@Mod.EventBusSubscriber(modid = "thaumcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientAssetAudit {
    @SubscribeEvent
    public static void baked(ModelEvent.BakingCompleted event) {
        // Runs only when the JVM is started with -Dvellenix.auditClientAssets=true, so a normal
        // launch pays nothing for it.
        if (!Boolean.getBoolean("vellenix.auditClientAssets")) return;
        Set<String> namespaces = Set.of("thaumcraft", "thaumic_tinkerer", "forbidden_magic",
                "thaumicenergistics", "thaumichorizons", "thaumicbases", "automagy");
        // TreeSets keep the report sorted and collapse repeats, so an item with several
        // missing-texture quads appears once.
        TreeSet<String> failures = new TreeSet<>();
        TreeSet<String> custom = new TreeSet<>();
        // count covers every item in the namespaces, failures included; quads counts each quad
        // inspected across all faces.
        int count = 0;
        int quads = 0;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            if (!namespaces.contains(id.m_135827_())) continue;
            count++;
            BakedModel model = event.getModels().get(new ModelResourceLocation(id, "inventory"));
            if (model == null || model == event.getModelManager().m_119409_()) {
                failures.add("Missing model " + id);
                continue;
            }
            // Listed items skip quad inspection entirely, so their quads add nothing to the quad
            // total.
            if (model.m_7521_()) { custom.add(id.toString()); continue; }
            try {
                // Seven queries are made per model: one for each Direction and then one for null.
                List<Direction> faces = new ArrayList<>(List.of(Direction.values()));
                faces.add(null);
                for (Direction face : faces) {
                    // The same constant 42 is passed for every face and model, so reruns query
                    // identical inputs.
                    for (BakedQuad quad : model.m_213637_(null, face, RandomSource.m_216335_(42))) {
                        quads++;
                        if (quad.m_173410_().m_245424_().m_246162_().equals(MissingTextureAtlasSprite.m_118071_()))
                            failures.add("Missing quad texture " + id);
                    }
                }
            } catch (Exception ex) { failures.add("Model inspection " + id + ": " + ex); }
        }
        // LinkedHashMap keeps the JSON keys in the order they are put.
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("itemModels", count);
        result.put("quads", quads);
        result.put("failures", failures);
        result.put("customRenderersRequireVisualInspection", custom);
        result.put("scope", "Actual client bake and default item quads; does not certify animations, overrides, GUI interaction or custom renderers.");
        try {
            // A failed write is only logged, and the summary and failure lines below still reach
            // the log.
            Files.writeString(FMLPaths.GAMEDIR.get().resolve("tc4-client-asset-audit.json"), new GsonBuilder().setPrettyPrinting().create().toJson(result));
        } catch (IOException ex) { VelleNix.LOGGER.error("Unable to write client asset audit", ex); }
        VelleNix.LOGGER.info("TC4_CLIENT_ASSET_AUDIT items={} quads={} failures={} custom={}", count, quads, failures.size(), custom.size());
        // Each failure gets its own error line, in the sorted order of the set.
        for (String failure : failures) VelleNix.LOGGER.error("TC4_CLIENT_ASSET_AUDIT {}", failure);
    }
}
