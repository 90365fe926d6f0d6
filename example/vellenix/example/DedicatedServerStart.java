// Host stand-in: does for this mod what Forge and a dedicated server do (load, register, set up, start, console), no more.
package vellenix.example;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.NewRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import vellenix.VelleNix;

public final class DedicatedServerStart {
    static { // the console log: info and up, on standard output, as a server's (also under `mvn -q`, which sets the level to error)
        // Set before LOGGER below is created, because the simple logger reads these properties
        // once, when it starts.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
    }
    private static final Logger LOGGER = LoggerFactory.getLogger("DedicatedServerStart");
    // The game's registration order (blocks before items); Forge fires the other registries after these, by name.
    private static final List<String> VANILLA_ORDER = Stream.of(("sound_event fluid mob_effect block enchantment entity_type item potion"
            + " particle_type block_entity_type menu recipe_type recipe_serializer attribute villager_profession point_of_interest_type"
            + " loot_pool_entry_type loot_function_type loot_condition_type loot_number_provider_type worldgen/feature"
            + " worldgen/structure_piece worldgen/structure_type worldgen/biome_source banner_pattern creative_mode_tab").split(" "))
            .map(name -> "minecraft:" + name).toList();

    // The mods that META-INF/mods.toml requires and that stubs/ stands in for.
    private static final List<String> STAND_IN_MODS = List.of("curios", "terrablender");
    /**
     * One second over 20 ticks is exactly 50,000,000 ns per tick.
     */
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;

    private DedicatedServerStart() {}

    /** Starts the server, lets the players named as arguments join, then ticks it and runs each line typed on standard input as a console command until `stop`. */
    public static void main(String[] args) throws Exception {
        DedicatedServer server = start();
        // 5. The players named as arguments join, as a client's connection makes a player join.
        for (String name : args) join(server, name);
        // 6. The console is read on its own thread; the server thread ticks 20 times a second and runs each typed line (as the
        // server's own source, permission level 4) between ticks; `stop` (or the input's end) ends.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Only this thread blocks on standard input, so ticks keep running while nothing is typed.
        Thread console = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) lines.add(line);
            } catch (IOException failure) {
                LOGGER.error("The console could not be read", failure);
            }
            // Always queued once reading ends, whether by end of input or by a read failure, so
            // the loop below always ends.
            lines.add("stop");
        }, "Server console handler");
        // A daemon, so a readLine still blocked after `stop` does not keep the JVM alive.
        console.setDaemon(true);
        console.start();
        // Ticks follow a fixed schedule counted from the start, not from the end of the previous
        // tick. After a slow tick the wait is clamped to zero and the late ticks run back to back.
        for (long nextTick = System.nanoTime(); ; ) {
            // Returns either a typed line, which is handled at once and delays the tick, or null
            // when the next tick is due.
            String line = lines.poll(Math.max(0L, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                // haveTime stays true until the following deadline. For example, a tick due at t
                // runs with a limit of t + 50 ms.
                long tickEnd = nextTick += TICK_NANOS;
                server.tickServer(() -> System.nanoTime() < tickEnd);
                continue;
            }
            String command = line.trim();
            // Checked before dispatch, so `stop` and `/stop` never reach the command tree.
            if (command.equals("stop") || command.equals("/stop")) break;
            // Blank lines are ignored. A command only ever runs between ticks, never during one.
            if (!command.isEmpty()) server.m_129892_().m_230957_(server.m_129893_(), command);
        }
        stop(server);
    }

    /** Loads the mod as Forge does and starts a dedicated server over the mod's own data pack; returns the running server. */
    public static DedicatedServer start() throws Exception {
        // The mod is loaded before any server part exists, so its registrations, configs and
        // subscribers are in place first.
        FMLJavaModLoadingContext context = load();
        Path modRoot = modRoot();
        String modId = VelleNix.class.getAnnotation(Mod.class).value();
        List<ForgeRegistry<?>> registries = registries();

        // 4. A dedicated server: its commands and data (the game's, then the mod's data/ folder), the SERVER config, the start events.
        RegistryAccess.Frozen registryAccess = new RegistryAccess.Frozen() {
            @Override public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) { return Optional.empty(); }
        };
        CommandBuildContext buildContext = new CommandBuildContext() {};
        ReloadableServerResources serverResources = new ReloadableServerResources();
        // Both managers below list the game's pack before the mod's.
        Path gameData = Path.of(Bootstrap.class.getResource("/stand-in").toURI()); // the game's and Forge's own data, the stand-in's
        MultiPackResourceManager dataPack = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(new PathPackResources("vanilla", gameData, true), new PathPackResources(modId, modRoot, true)));
        // The console's language, as a dedicated server's: the entries of the game's and the mod's assets/<namespace>/lang/en_us.json.
        Map<String, String> english = new HashMap<>();
        MultiPackResourceManager assets = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(new PathPackResources("vanilla", gameData, true), new PathPackResources(modId, modRoot, true)));
        // Keeps only lang/en_us.json in each namespace. Entries read later overwrite earlier ones
        // with the same key.
        for (List<Resource> files : assets.listResourceStacks("lang", id -> id.m_135815_().equals("lang/en_us.json")).values())
            for (Resource file : files) try (Reader entries = file.m_215508_()) {
                // Each file must be a JSON object whose values are all strings. Anything else
                // throws and the start fails.
                JsonParser.parseReader(entries).getAsJsonObject().entrySet().forEach(entry -> english.put(entry.getKey(), entry.getValue().getAsString()));
            }
        Language.m_128114_(Language.m_128118_(english));
        Commands serverCommands = new Commands(Commands.CommandSelection.DEDICATED, buildContext);
        DedicatedServer server = new DedicatedServer(registryAccess, serverResources, dataPack, serverCommands);
        // Posted once the dispatcher exists and before the reload, as a dedicated server's command
        // selection.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands.m_82094_(), Commands.CommandSelection.DEDICATED, buildContext));
        AddReloadListenerEvent reload = new AddReloadListenerEvent(serverResources, registryAccess);
        MinecraftForge.EVENT_BUS.post(reload);
        // The server's own listeners come first, then those that handlers added in the event. All
        // of them read the same data pack.
        reload(Stream.concat(serverResources.listeners().stream(), reload.getListeners().stream()).toList(), dataPack);
        serverResources.m_206868_(registryAccess);

        // Set before the config and the start events, so handlers that look up the current server
        // find this one.
        ServerLifecycleHooks.setCurrentServer(server);
        // Loaded before the start events, so their handlers read the world's values rather than
        // the defaults.
        serverConfig(context, server.m_129843_(new LevelResource("serverconfig")));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        for (ForgeRegistry<?> registry : registries) {
            // Counts only keys in the mod's namespace. Registries where the mod added nothing are
            // not logged.
            long entries = registry.getKeys().stream().filter(key -> key.m_135827_().equals(modId)).count();
            if (entries > 0) LOGGER.info("Registry {}: {} entries", name(registry), entries);
        }
        return server;
    }

    /** Steps 1 to 3: the mod list, construction, the event subscribers, the registries and common setup; returns the mod's context. */
    public static FMLJavaModLoadingContext load() throws Exception {
        // The game's boot, before any mod: its own items and enchantments enter the registries.
        Bootstrap.m_135870_();
        // Forge's mod list: this mod, as its META-INF/mods.toml declares it, in the folder its classes come from.
        Path modRoot = modRoot();
        String modId = VelleNix.class.getAnnotation(Mod.class).value();
        // A missing mods.toml throws rather than giving an empty config.
        CommentedConfig modsToml = new TomlParser().parse(modRoot.resolve("META-INF/mods.toml"), FileNotFoundAction.THROW_ERROR);
        // Only the first [[mods]] entry is used.
        Config declared = modsToml.<List<Config>>get("mods").get(0);
        IModFileInfo modFile = new IModFileInfo() {
            // Looked up on each call, so it returns the list that ModList.of sets below.
            @Override public List<IModInfo> getMods() { return ModList.get().getMods(); }
            @Override public IModFile getFile() {
                return new IModFile() {
                    @Override public Path findResource(String... path) { return modRoot.resolve(String.join("/", path)); }
                    @Override public String getFileName() { return modRoot.getFileName().toString(); }
                };
            }
        };
        // Mutable, so the required mods can be appended below.
        List<IModInfo> mods = new ArrayList<>(List.of(new IModInfo() {
            @Override public String getModId() { return declared.get("modId"); }
            @Override public String getVersion() { return declared.get("version"); }
            @Override public IModFileInfo getOwningFile() { return modFile; }
            @Override public List<? extends ModVersion> getDependencies() {
                return modsToml.<List<Config>>get(List.of("dependencies", modId)).stream().map(d -> (ModVersion) () -> d.get("modId")).toList();
            }
        }));
        // The mods it requires that stubs/ stands in for, whose classes the same folder holds; each says it is the stand-in.
        for (String standIn : STAND_IN_MODS) mods.add(new IModInfo() {
            @Override public String getModId() { return standIn; }
            @Override public String getVersion() { return "stand-in"; }
            @Override public IModFileInfo getOwningFile() { return modFile; }
            @Override public List<? extends ModVersion> getDependencies() { return List.of(); }
        });
        // Set before the mod's constructor runs, so code there sees the full list.
        ModList.of(List.of(modFile), mods);

        // 1. Construction, with the mod's own bus.
        IEventBus modBus = BusBuilder.builder().build();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
        new VelleNix(context);

        // 2. Forge's scan: the mod's @EventBusSubscriber classes for this side, on the bus each names.
        try (Stream<Path> files = Files.walk(modRoot)) {
            // Sorted so subscribers are registered in the same order on every run. A hyphen cannot
            // appear in a Java class name, so files like package-info.class and module-info.class
            // are skipped.
            for (String file : files.map(f -> modRoot.relativize(f).toString()).filter(f -> f.endsWith(".class") && !f.contains("-")).sorted().toList()) {
                // For example, vellenix/a/B.class becomes vellenix.a.B. A nested class keeps its
                // `$`, which Class.forName accepts.
                String name = file.substring(0, file.length() - ".class".length()).replace(File.separatorChar, '.');
                // Not initialised here, so scanning runs no static initialisers. Only the classes
                // registered below are initialised.
                Class<?> type = Class.forName(name, false, VelleNix.class.getClassLoader());
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // A subscriber must name this mod id and list the current dist, or it is not
                // registered.
                if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(FMLEnvironment.dist))
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }

        // 3. Registries (new ones first, then each registry in order), then common setup and the work it enqueues.
        NewRegistryEvent newRegistries = new NewRegistryEvent();
        modBus.post(newRegistries);
        // Runs after the handlers, so registries they created exist before registries() lists them
        // for the RegisterEvents.
        newRegistries.fill();
        // In registries() order: the game's order first, then every other registry by name.
        for (ForgeRegistry<?> registry : registries()) modBus.post(new RegisterEvent(registry.getRegistryKey()));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        // Runs only after every setup handler has returned.
        setup.runEnqueuedWork();
        return context;
    }

    /** The SERVER config, as a new world's: every value at its default. */
    public static void serverConfig(FMLJavaModLoadingContext context) {
        for (ModConfig config : context.getConfigs()) if (config.getType() == ModConfig.Type.SERVER) {
            CommentedConfig values = CommentedConfig.inMemory();
            // Correcting an empty config fills every value with its default. Nothing is written to
            // disk.
            config.getSpec().correct(values);
            config.getSpec().acceptConfig(values);
        }
    }

    /**
     * The SERVER config from the world's file, as Forge loads it: written with the defaults when missing, corrected through the
     * registered spec (which migrates an older file, backing it up) and saved, then handed to the spec.
     */
    public static void serverConfig(FMLJavaModLoadingContext context, Path folder) throws IOException {
        Files.createDirectories(folder);
        for (ModConfig config : context.getConfigs()) if (config.getType() == ModConfig.Type.SERVER) {
            // A missing file is created empty. It then fails the check below, gets every default
            // and is saved.
            CommentedFileConfig values = CommentedFileConfig.builder(folder.resolve(config.getFileName())).sync().preserveInsertionOrder()
                    .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).writingMode(WritingMode.REPLACE).build();
            values.load();
            // A file that is already correct is never rewritten.
            if (!config.getSpec().isCorrect(values)) {
                LOGGER.warn("Configuration file {} is not correct. Correcting", values.getNioPath());
                config.getSpec().correct(values);
                values.save();
            }
            config.getSpec().acceptConfig(values);
        }
    }

    /** A player joins as a client's connection makes it join: its profile (an offline server's), its connection, the server's player list and the overworld, then the login event. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        // The same name always gives the same UUID, on every run, and the name is case-sensitive.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player);
        server.m_6846_().m_11314_().add(player);
        // The player is in both the list and the level before the login event, so handlers find it
        // in either.
        overworld.m_8834_(player);
        LOGGER.info("{} joined the game", name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private static Path modRoot() throws Exception {
        return Path.of(VelleNix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    private static List<ForgeRegistry<?>> registries() {
        List<ForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistry.all());
        // Unknown registries get index 26, which sorts them after all of the game's, and ties go
        // by name. For example, minecraft:block is 3 and minecraft:item is 6.
        registries.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> VANILLA_ORDER.contains(name(r)) ? VANILLA_ORDER.indexOf(name(r)) : VANILLA_ORDER.size())
                .thenComparing(DedicatedServerStart::name));
        return registries;
    }

    public static void stop(MinecraftServer server) {
        // Each player's connection closes first, and the player logs out of the server's player list and its level.
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            player.f_8906_.f_9742_.m_129507_(Component.m_237115_("multiplayer.disconnect.server_shutdown"));
            // Posted while the player is still in its level and the list, so handlers can still
            // reach it there.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.m_284548_().m_6907_().remove(player);
            server.m_6846_().m_11314_().remove(player);
            LOGGER.info("{} left the game", player.m_36316_().getName());
        }
        // Posted only after every player is gone.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // Then the levels are saved: each one's changed saved data is written to the world's files.
        LOGGER.info("Saving worlds");
        server.saveAllChunks();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        // Cleared last, so ServerStoppedEvent handlers still find the server.
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // As the game's reload: every listener prepares, then each one applies in turn, all on this thread.
    private static void reload(List<PreparableReloadListener> listeners, MultiPackResourceManager data) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        // Stays incomplete until every listener has been handed the barrier, so no apply step
        // starts before all preparations are in.
        CompletableFuture<Void> prepared = new CompletableFuture<>();
        CompletableFuture<?> applied = CompletableFuture.completedFuture(null);
        for (PreparableReloadListener listener : listeners) {
            CompletableFuture<?> before = applied;
            applied = listener.m_5540_(new PreparableReloadListener.PreparationBarrier() {
                // Combined with the previous listener's result, so each apply step waits for the
                // one before it and the steps run in list order.
                @Override public <T> CompletableFuture<T> m_6769_(T value) { return prepared.thenCombine(before, (a, b) -> value); }
            }, data, profiler, profiler, Runnable::run, Runnable::run);
        }
        // With direct executors, completing this runs every waiting step on this thread. join then
        // rethrows any failure, wrapped.
        prepared.complete(null);
        applied.join();
    }

    private static String name(ForgeRegistry<?> registry) { return registry.getRegistryName().toString(); }

    /** The dedicated server, over the mod's data pack in `target/world` with its overworld; this thread is its server thread. */
    public static final class DedicatedServer extends MinecraftServer {
        DedicatedServer(RegistryAccess.Frozen registryAccess, ReloadableServerResources serverResources, ResourceManager dataPack, Commands serverCommands) {
            // The thread that builds the server is its server thread, and main ticks it and runs
            // commands on that same thread. target/world is relative to the working directory.
            super(Thread.currentThread(), new PackRepository(), registryAccess, Path.of("target", "world"));
            resources = serverResources; resourceManager = dataPack; commands = serverCommands;
            // The overworld is the only level.
            levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        }

        /** One tick: the server's start, each level's tick (its game time advances), each player's tick (as its connection ticks it), the server's end. */
        public void tickServer(BooleanSupplier haveTime) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
            // Incremented after the START event, so START handlers see the previous count.
            tickCount++;
            for (ServerLevel level : m_129785_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
                level.tick(haveTime);
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
            }
            // Copied, so a player leaving during its own tick does not break the iteration.
            for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                player.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
        }
    }
}
