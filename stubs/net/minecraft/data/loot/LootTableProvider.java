// Stand-in for Minecraft's net.minecraft.data.loot.LootTableProvider: only what this mod calls, with plain bodies.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceLocation> requiredTables;
    private final List<SubProviderEntry> subProviders;

    public LootTableProvider(PackOutput output, Set<ResourceLocation> requiredTables, List<SubProviderEntry> subProviders) {
        this.pathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "loot_tables");
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
    }

    // Each table a sub-provider gives is written, in its file form, to loot_tables/ under its id, with its sub-provider's parameter set as its type.
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        // This stub writes tables without checks. Minecraft throws on a duplicate table id, and
        // fails when a required table is missing or any table fails validation.
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (SubProviderEntry entry : subProviders) {
            entry.provider().get().m_245126_((id, builder) -> writes.add(DataProvider.m_253162_(output,
                    LootTable.GSON.toJsonTree(builder.m_79165_(entry.paramSet()).m_79167_()), pathProvider.m_245731_(id))));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_() { return "Loot Tables"; }

    public record SubProviderEntry(Supplier<LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
