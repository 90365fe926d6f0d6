package vellenix.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import vellenix.TestMod;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.entity.EntityFacts;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.MetalGrateBlock;
import vellenix.content.TCArcane;
import vellenix.content.TCEntities;
import vellenix.content.TCItems;

/** The item, block and entity aspect tables answer look-ups from the data files of a reload. */
class AspectTablesTest {
    @TempDir Path pack;

    @BeforeAll
    static void load() { TestMod.load(); }

    @Test
    void itemBlockAndEntityLookUpsReadTheReloadedFiles() throws IOException {
        write("item_aspects/probe.json", "{'format':1,'entries':[{'items':['thaumcraft:golem_bell'],'aspects':[{'aspect':'ordo','amount':3}]}]}");
        write("block_aspects/probe.json", "{'format':1,'entries':[{'block':'thaumcraft:metal_grate','aspects':{'metallum':2}}]}");
        write("entity_aspects/probe.json", "{'format':1,'entries':[{'entity':'thaumcraft:pech','legacy_name':'Thaumcraft.Pech','aspects':[{'aspect':'humanus','amount':4}]}]}");
        reload();
        assertEquals(Map.of(aspect("ordo"), 3), ItemAspects.direct(new ItemStack(TCItems.GOLEM_BELL.get())).orElseThrow().view());
        assertEquals(Map.of(aspect("metallum"), 2), BlockAspects.resolve(TCArcane.METAL_GRATE.get().m_49966_()).orElseThrow().view());
        var pech = EntityAspects.resolve(TCEntities.PECH.get().m_20615_(level())).orElseThrow();
        assertEquals(Map.of(aspect("humanus"), 4), pech.aspects().view());
        assertEquals("Thaumcraft.Pech", pech.legacyIdentity());
        assertEquals("Thaumcraft.Pech".hashCode(), pech.scanHash());
    }

    // Every matching rule of every file counts, merged to the larger amount; unknown aspects and unbound tags add nothing.
    @Test
    void itemRulesFromSeveralFilesMerge() throws IOException {
        write("item_aspects/a.json", "{'format':1,'entries':[{'items':['thaumcraft:golem_bell'],'aspects':[{'aspect':'ordo','amount':3},{'aspect':'ignis','amount':2},{'aspect':'nonsense','amount':9}]}]}");
        write("item_aspects/b.json", "{'format':1,'entries':[{'items':['thaumcraft:golem_bell'],'aspects':[{'aspect':'ordo','amount':5}]},"
                + "{'items':['thaumcraft:golem_bell'],'required_tag':'thaumcraft:unbound','aspects':[{'aspect':'lux','amount':7}]}]}");
        reload();
        assertEquals(Map.of(aspect("ordo"), 5, aspect("ignis"), 2), ItemAspects.direct(new ItemStack(TCItems.GOLEM_BELL.get())).orElseThrow().view());
        assertEquals(Optional.empty(), ItemAspects.direct(new ItemStack(TCItems.MAGIC_BOX.get())));
    }

    // Block rules filter on the state's properties; scan targets drop invalid rules and unreadable files and keep the rest in order.
    @Test
    void blockTablesFollowTheStateProperties() throws IOException {
        write("block_aspects/a.json", "{'format':1,'entries':[{'block':'thaumcraft:metal_grate','properties':{'closed':'true'},'aspects':{'metallum':5}},"
                + "{'block':'thaumcraft:metal_grate','aspects':{'metallum':2,'ordo':1}},{'block':'thaumcraft:no_such_block','aspects':{'ordo':9}}]}");
        write("block_scan_targets/a.json", "{'format':1,'rules':[{'block':'thaumcraft:no_such_block','item':'thaumcraft:golem_bell'},"
                + "{'block':'thaumcraft:metal_grate','properties':{'closed':'maybe'},'item':'thaumcraft:golem_bell'},"
                + "{'block':'thaumcraft:metal_grate','properties':{'closed':'true'},'item':'thaumcraft:golem_bell'},"
                + "{'block':'thaumcraft:metal_grate','legacy_item':'Thaumcraft:blockMetalDevice','metadata':5}]}");
        write("block_scan_targets/b.json", "{'format':2,'rules':[]}");
        reload();
        var open = TCArcane.METAL_GRATE.get().m_49966_();
        var closed = open.m_61124_(MetalGrateBlock.CLOSED, true);
        assertEquals(Map.of(aspect("metallum"), 2, aspect("ordo"), 1), BlockAspects.resolve(open).orElseThrow().view());
        assertEquals(Map.of(aspect("metallum"), 5, aspect("ordo"), 1), BlockAspects.resolve(closed).orElseThrow().view());
        assertEquals(2, BlockScanTargets.mapping().rules().size());
        assertEquals(new BlockScanMapping.Target("thaumcraft:golem_bell", null), BlockScanTargets.target(closed).orElseThrow());
        assertEquals(new BlockScanMapping.Target(null, new RecipeAspectData.Key("Thaumcraft:blockMetalDevice", 5)), BlockScanTargets.target(open).orElseThrow());
    }

    // A variant rule beats a plain one wherever it stands, a later plain rule beats an earlier one;
    // contributions add to a rule (the wisp's own type by type_amount) but give no aspects alone;
    // rules and contributions naming a built-in golem body match a golem of that body.
    @Test
    void entityRulesPickTheMostSpecificAndAddContributions() throws IOException {
        write("entity_aspects/a.json", "{'format':1,'entries':[{'entity':'thaumcraft:pech','legacy_name':'Thaumcraft.Pech','aspects':[{'aspect':'humanus','amount':4}]},"
                + "{'entity':'thaumcraft:pech','legacy_name':'Thaumcraft.Pech','variant':'pech_mage','qualifier':'mage','aspects':[{'aspect':'praecantatio','amount':2}]},"
                + "{'entity':'thaumcraft:wisp','legacy_name':'Thaumcraft.Wisp','aspects':[{'aspect':'auram','amount':2}]},"
                + "{'entity':'thaumcraft:golem','legacy_name':'Thaumcraft.Golem','golem_material':'WOOD','aspects':[{'aspect':'arbor','amount':2}]},"
                + "{'entity':'thaumcraft:golem','legacy_name':'Thaumcraft.Golem','golem_material':'STONE','aspects':[{'aspect':'terra','amount':2}]}]}");
        write("entity_aspects/b.json", "{'format':1,'entries':[{'entity':'thaumcraft:pech','legacy_name':'Thaumcraft.Pech','aspects':[{'aspect':'humanus','amount':2}]}]}");
        write("entity_aspect_contributions/a.json", "{'format':1,'entries':[{'entity':'thaumcraft:pech','aspects':[{'aspect':'lucrum','amount':1}]},"
                + "{'entity':'thaumcraft:wisp','type_amount':3},{'entity':'thaumcraft:golem','aspects':[{'aspect':'ordo','amount':1}]},"
                + "{'entity':'thaumcraft:golem','golem_material':'WOOD','aspects':[{'aspect':'motus','amount':1}]}]}");
        reload();
        var resolver = EntityAspects.resolver();
        var forager = resolver.resolve(new EntityFacts("thaumcraft:pech", null, true, false, false, false, true, 0, null)).orElseThrow();
        assertEquals(Map.of(aspect("humanus"), 2, aspect("lucrum"), 1), forager.aspects().view());
        assertEquals("Thaumcraft.PechCHILD", forager.legacyIdentity());
        var mage = resolver.resolve(new EntityFacts("thaumcraft:pech", null, false, false, false, false, true, 1, null)).orElseThrow();
        assertEquals(Map.of(aspect("praecantatio"), 2, aspect("lucrum"), 1), mage.aspects().view());
        assertEquals("Thaumcraft.Pechmage", mage.legacyIdentity());
        var wisp = resolver.resolve(new EntityFacts("thaumcraft:wisp", "ignis", false, false, false, false, true)).orElseThrow();
        assertEquals(Map.of(aspect("auram"), 2, aspect("ignis"), 3), wisp.aspects().view());
        assertEquals("Thaumcraft.WispTypeignis", wisp.legacyIdentity());
        assertEquals(Optional.empty(), resolver.resolve(new EntityFacts("thaumcraft:golem", null, false, false, false, false, true)));
        var golem = EntityAspects.resolve(TCEntities.GOLEM.get().m_20615_(level())).orElseThrow();
        assertEquals(Map.of(aspect("arbor"), 2, aspect("ordo"), 1, aspect("motus"), 1), golem.aspects().view());
    }

    // The snapshot waits for every directory, and a new capture of a directory replaces all its earlier files.
    @Test
    void aspectDataSnapshotHoldsTheLatestCaptureOfEveryDirectory() {
        ServerAspectData.stopped(new ServerStoppedEvent(null));
        var json = JsonParser.parseString("{ \"format\" : 1 }");
        for (String directory : AspectDataSet.DIRECTORIES) {
            assertThrows(IllegalStateException.class, ServerAspectData::snapshot);
            ServerAspectData.capture(directory, Map.of(new ResourceLocation("thaumcraft:old"), json));
        }
        assertEquals("{\"format\":1}", ServerAspectData.snapshot().files().get("block_aspects/thaumcraft:old"));
        ServerAspectData.capture("block_aspects", Map.of(new ResourceLocation("thaumcraft:new"), json));
        var files = ServerAspectData.snapshot().files();
        assertEquals(AspectDataSet.DIRECTORIES.size(), files.size());
        assertEquals(null, files.get("block_aspects/thaumcraft:old"));
        assertEquals("{\"format\":1}", files.get("block_aspects/thaumcraft:new"));
    }

    private static Aspect aspect(String tag) { return TCAspects.catalog().require(tag); }

    private void write(String path, String json) throws IOException {
        Path file = pack.resolve("data/thaumcraft").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.replace('\'', '"'));
    }

    // As the server's reload: each listener the tables add prepares from the pack, then applies, in turn.
    private void reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent(new ReloadableServerResources(), null);
        ItemAspects.addReloadListener(event);
        BlockScanTargets.addReloadListener(event);
        BlockAspects.addReloadListener(event);
        EntityAspects.addReloadListener(event);
        var data = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(new PathPackResources("test", pack, false)));
        ProfilerFiller profiler = new ProfilerFiller() {};
        for (PreparableReloadListener listener : event.getListeners())
            listener.m_5540_(CompletableFuture::completedFuture, data, profiler, profiler, Runnable::run, Runnable::run).join();
    }

    private static ServerLevel level() {
        return new MinecraftServer(Thread.currentThread(), null, null, null) {{
            levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        }}.m_129783_();
    }
}
