// Stand-in for Curios's top.theillusivec4.curios.api.CuriosDataProvider: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class CuriosDataProvider implements DataProvider {
    protected final String modId;
    protected final PackOutput output;
    protected final ExistingFileHelper fileHelper;
    protected final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<String, SlotBuilder> slots = new LinkedHashMap<>();
    private final Map<String, EntitiesBuilder> entities = new LinkedHashMap<>();

    public CuriosDataProvider(String modId, PackOutput output, ExistingFileHelper fileHelper, CompletableFuture<HolderLookup.Provider> registries) {
        this.modId = modId; this.output = output; this.fileHelper = fileHelper; this.registries = registries;
    }

    public abstract void generate(HolderLookup.Provider registries, ExistingFileHelper fileHelper);

    public final SlotBuilder createSlot(String id) { return slots.computeIfAbsent(id, SlotBuilder::new); }
    public final EntitiesBuilder createEntities(String id) { return entities.computeIfAbsent(id, EntitiesBuilder::new); }

    // Each slot type the provider gives is written to curios/slots/<id>.json, each entities entry to curios/entities/<id>.json.
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            generate(lookup, fileHelper);
            PackOutput.PathProvider slotPaths = this.output.m_245269_(PackOutput.Target.DATA_PACK, "curios/slots");
            PackOutput.PathProvider entityPaths = this.output.m_245269_(PackOutput.Target.DATA_PACK, "curios/entities");
            List<CompletableFuture<?>> writes = new ArrayList<>();
            slots.forEach((id, slot) -> writes.add(DataProvider.m_253162_(output, slot.json(), slotPaths.m_245731_(new ResourceLocation(modId, id)))));
            entities.forEach((id, entry) -> writes.add(DataProvider.m_253162_(output, entry.json(), entityPaths.m_245731_(new ResourceLocation(modId, id)))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String m_6055_() { return "Curios for " + modId; }

    // A slot type's file: the size, order and cosmetic slot given to it.
    public static class SlotBuilder {
        private final String id;
        private Integer size, order;
        private Boolean cosmetic;
        public SlotBuilder(String id) { this.id = id; }
        public SlotBuilder size(int size) { this.size = size; return this; }
        public SlotBuilder order(int order) { this.order = order; return this; }
        public SlotBuilder addCosmetic(boolean cosmetic) { this.cosmetic = cosmetic; return this; }
        JsonObject json() {
            JsonObject json = new JsonObject();
            if (order != null) json.addProperty("order", order);
            if (size != null) json.addProperty("size", size);
            if (cosmetic != null) json.addProperty("add_cosmetic", cosmetic);
            return json;
        }
    }

    // An entities file: the entity types and the slot types they get.
    public static class EntitiesBuilder {
        private final String id;
        private final List<String> entities = new ArrayList<>();
        private final List<String> slots = new ArrayList<>();
        public EntitiesBuilder(String id) { this.id = id; }
        public EntitiesBuilder addPlayer() { entities.add("minecraft:player"); return this; }
        public EntitiesBuilder addSlots(String... slotIds) { slots.addAll(List.of(slotIds)); return this; }
        JsonObject json() {
            JsonArray entityIds = new JsonArray();
            entities.forEach(entityIds::add);
            JsonArray slotIds = new JsonArray();
            slots.forEach(slotIds::add);
            JsonObject json = new JsonObject();
            json.add("entities", entityIds);
            json.add("slots", slotIds);
            return json;
        }
    }
}
