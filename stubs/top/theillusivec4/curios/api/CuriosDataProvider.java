// Stand-in for Curios's top.theillusivec4.curios.api.CuriosDataProvider: only what this mod calls, with plain bodies.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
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

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        return registries.thenAccept(lookup -> generate(lookup, fileHelper));
    }

    @Override
    public String m_6055_() { return "Curios for " + modId; }

    public static class SlotBuilder {
        private final String id;
        private int size = 1, order;
        private boolean cosmetic;
        public SlotBuilder(String id) { this.id = id; }
        public SlotBuilder size(int size) { this.size = size; return this; }
        public SlotBuilder order(int order) { this.order = order; return this; }
        public SlotBuilder addCosmetic(boolean cosmetic) { this.cosmetic = cosmetic; return this; }
    }

    public static class EntitiesBuilder {
        private final String id;
        private final List<String> entities = new ArrayList<>();
        private final List<String> slots = new ArrayList<>();
        public EntitiesBuilder(String id) { this.id = id; }
        public EntitiesBuilder addPlayer() { entities.add("minecraft:player"); return this; }
        public EntitiesBuilder addSlots(String... slotIds) { slots.addAll(List.of(slotIds)); return this; }
    }
}
