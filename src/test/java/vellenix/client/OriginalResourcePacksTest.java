/*
 * Drives the client pack source end to end in a temporary game folder. The test points fml.gameDir
 * at that folder and installs a one-mod ModList whose file is a folder holding an addon's
 * original_resources.json. It registers a converter and a PrepareExternalResourcesEvent listener,
 * and lets TCClientRegistration answer an AddPackFindersEvent on a private bus. The collected
 * sources are then scanned twice, first with no original jar and then with one written into the
 * thaumcraft folder. The game directory property and the ModList are restored in finally.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thaumcraft.api.resources.ExternalResourceConverters;
import thaumcraft.api.resources.PrepareExternalResourcesEvent;
import vellenix.resources.OriginalDownloadBootstrap;
import vellenix.resources.ResourceLoadingState;

/** The client's pack source as Forge's AddPackFindersEvent joins it: the original copy and an addon's requirement, scanned from the game folder on each pack scan. */
class OriginalResourcePacksTest {
    /**
     * JUnit gives each test a fresh empty folder, so no jar or cache is present at the first scan.
     */
    @TempDir Path game;

    @Test
    void missingCopyOpensTheScreenThenAJarInTheFolderIsRememberedAndServedWithTheAddonPack() throws Exception {
        // The startup download is not this test's job and would reach the declared hosts, so its once-only run is marked done.
        Field attempted = OriginalDownloadBootstrap.class.getDeclaredField("attempted");
        attempted.setAccessible(true);
        // The field is static, hence the null target; once set to true it stays set for every
        // later test in the same JVM.
        attempted.set(null, true);
        // The old property value and the current ModList are captured before anything changes, so
        // the finally block can put both back.
        String gameDir = System.getProperty("fml.gameDir", ".");
        ModList mods = ModList.get();
        System.setProperty("fml.gameDir", game.toString());
        try {
            Path addon = Files.createDirectories(game.resolve("addon/data/tcaddon/thaumcraft"));
            // The descriptor sits under data/tcaddon/thaumcraft in the addon folder and maps one
            // texture path in the tcaddon namespace to a path in the testaddon namespace inside
            // the original jar.
            Files.writeString(addon.resolve("original_resources.json"), "{\"name\":\"Test addon\",\"legacy_modid\":\"TestAddon\",\"sha256\":\""
                + "0".repeat(64) + "\",\"download\":\"http://localhost/test.jar\",\"mapping\":{\"assets/tcaddon/textures/a.png\":\"assets/testaddon/textures/a.png\"}}");
            IModFileInfo file = new IModFileInfo() {
                @Override public List<IModInfo> getMods() { return ModList.get().getMods(); }
                @Override public IModFile getFile() {
                    return new IModFile() {
                        // Resource lookups resolve the joined path parts under the addon folder,
                        // so the descriptor written above can be reached through this file.
                        @Override public Path findResource(String... path) { return game.resolve("addon").resolve(String.join("/", path)); }
                        @Override public String getFileName() { return "addon"; }
                    };
                }
            };
            // The replacement list holds exactly one mod, tcaddon, owned by the folder-backed file
            // and with no dependencies.
            ModList.of(List.of(file), List.of(new IModInfo() {
                @Override public String getModId() { return "tcaddon"; }
                @Override public String getVersion() { return "1"; }
                @Override public IModFileInfo getOwningFile() { return file; }
                @Override public List<? extends ModVersion> getDependencies() { return List.of(); }
            }));
            // The converter and the listener each add one empty file to the prepared resources,
            // and the final loop expects both in the addon's cached pack. The listener builds its
            // path from the event owner, so its file lands under assets/tcaddon only when the
            // owner is tcaddon.
            ExternalResourceConverters.register(new ResourceLocation("tcaddon", "test"), resources -> resources.put("assets/tcaddon/converted.txt", new byte[0]));
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PrepareExternalResourcesEvent.class,
                event -> event.resources().put("assets/" + event.owner() + "/posted.txt", new byte[0]));
            IEventBus modBus = BusBuilder.builder().build();
            // Registering the class hooks up its static handlers. Posting the event then hands
            // each repository source to sources::add instead of to the game's pack list.
            modBus.register(TCClientRegistration.class);
            List<RepositorySource> sources = new ArrayList<>();
            modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, sources::add));

            List<String> packs = new ArrayList<>();
            // State is cleared before each scan, so the flags checked afterwards reflect only that
            // scan.
            ResourceLoadingState.clear();
            // Each source is asked to load its packs, and every pack's id is recorded.
            sources.forEach(source -> source.m_7686_(pack -> packs.add(pack.m_10446_())));
            // With no original jar, the source reports the copy as missing, asks for the screen
            // and offers no pack at all, not even the addon's.
            assertTrue(ResourceLoadingState.missing() && ResourceLoadingState.needsScreen());
            assertEquals(List.of(), packs);

            Path jar = Files.createDirectories(game.resolve("thaumcraft")).resolve("original.jar");
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
                zip.putNextEntry(new ZipEntry("mcmod.info"));
                // The mcmod.info lists both Thaumcraft and TestAddon. The jar also holds the addon
                // texture named in the mapping and two lang files, all as empty entries.
                zip.write("[{\"modid\":\"Thaumcraft\",\"mcversion\":\"1.7.10\"},{\"modid\":\"TestAddon\",\"mcversion\":\"1.7.10\"}]".getBytes(StandardCharsets.UTF_8));
                for (String entry : List.of("assets/thaumcraft/lang/en_US.lang", "assets/thaumcraft/lang/zh_CN.lang", "assets/testaddon/textures/a.png"))
                    zip.putNextEntry(new ZipEntry(entry));
            }
            ResourceLoadingState.clear();
            // packs is still empty at this point, so whatever it holds after this scan comes from
            // the second scan alone.
            sources.forEach(source -> source.m_7686_(pack -> packs.add(pack.m_10446_())));
            assertFalse(ResourceLoadingState.missing());
            Properties remembered = new Properties();
            try (InputStream input = Files.newInputStream(game.resolve(".thaumcraft-cache/selection.properties"))) { remembered.load(input); }
            // The selection file in .thaumcraft-cache stores the jar's full path under the key
            // file.
            assertEquals(jar.toString(), remembered.getProperty("file"));
            assertEquals(2, packs.size());
            // The original pack comes first, then the addon pack. The addon pack's id is tcaddon/
            // followed by a name that is resolved as a folder under .thaumcraft-cache.
            assertEquals("thaumcraft_original_resources", packs.get(0));
            Path prepared = game.resolve(".thaumcraft-cache").resolve(packs.get(1).substring("tcaddon/".length()));
            // The mapped texture, the converter's file and the listener's file must all be regular
            // files in that folder; the served name is the failure message.
            for (String served : List.of("textures/a.png", "converted.txt", "posted.txt"))
                assertTrue(Files.isRegularFile(prepared.resolve("assets/tcaddon/" + served)), served);
        } finally {
            System.setProperty("fml.gameDir", gameDir);
            // When a list was captured, it is rebuilt from its own files and mods.
            if (mods != null) ModList.of(mods.getModFiles(), mods.getMods());
        }
    }
}
