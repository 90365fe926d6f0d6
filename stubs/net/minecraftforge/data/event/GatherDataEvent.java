// Stand-in for Forge's net.minecraftforge.data.event.GatherDataEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.data.event;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;
    private final ExistingFileHelper existingFileHelper;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final boolean server, client;
    public GatherDataEvent(DataGenerator generator, ExistingFileHelper existingFileHelper, CompletableFuture<HolderLookup.Provider> lookupProvider, boolean server, boolean client) {
        this.generator = generator; this.existingFileHelper = existingFileHelper; this.lookupProvider = lookupProvider; this.server = server; this.client = client;
    }
    public DataGenerator getGenerator() { return generator; }
    public ExistingFileHelper getExistingFileHelper() { return existingFileHelper; }
    public CompletableFuture<HolderLookup.Provider> getLookupProvider() { return lookupProvider; }
    public boolean includeServer() { return server; }
    public boolean includeClient() { return client; }
}
