// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: only what this mod calls, with plain bodies.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;

public abstract class MinecraftServer implements net.minecraft.commands.CommandSource, java.util.concurrent.Executor, AutoCloseable {
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    protected final Thread serverThread;
    protected final PackRepository packRepository;
    protected final RegistryAccess.Frozen registries;
    protected final Path worldRoot;
    protected ReloadableServerResources resources = new ReloadableServerResources();
    protected ResourceManager resourceManager = ResourceManager.Empty.INSTANCE;
    protected Commands commands = new Commands(Commands.CommandSelection.ALL, null);
    protected PlayerList playerList = new PlayerList(this);
    protected final GameRules gameRules = new GameRules();
    protected int tickCount;
    protected final CommandStorage commandStorage = new CommandStorage();
    protected final LootDataManager lootData = new LootDataManager();
    protected boolean pvp = true;
    protected Difficulty difficulty = Difficulty.NORMAL;
    protected MinecraftServer(Thread serverThread, PackRepository packRepository, RegistryAccess.Frozen registries, Path worldRoot) { this.serverThread = serverThread; this.packRepository = packRepository; this.registries = registries; this.worldRoot = worldRoot; }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel overworld() { return m_129783_(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public RecipeManager m_129894_() { return resources.m_206887_(); }
    public ResourceManager m_177941_() { return resourceManager; }
    public PackRepository m_129891_() { return packRepository; }
    public RegistryAccess.Frozen m_206579_() { return registries; }
    public CommandStorage m_129897_() { return commandStorage; }
    public LootDataManager m_278653_() { return lootData; }
    public GameRules m_129900_() { return gameRules; }
    public int m_129921_() { return tickCount; }
    public boolean m_129799_() { return pvp; }
    public void m_129997_(boolean pvp) { this.pvp = pvp; }
    /**
     * Only stores the value and ignores forced; the game also respects a difficulty lock and
     * hardcore and sends the change to players.
     */
    public void m_129827_(Difficulty difficulty, boolean forced) { this.difficulty = difficulty; }
    public Path m_129843_(LevelResource resource) { return worldRoot == null ? null : worldRoot.resolve(resource.toString().substring(1)).normalize(); }
    /** Saves the levels: each one's dirty saved data is written to its file. */
    public void saveAllChunks() { for (ServerLevel level : levels.values()) level.m_8895_().save(); }
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }
    public int m_7416_() { return playerList.m_11314_().size(); }
    /**
     * Only replaces the selected pack list and completes at once; the game reloads the data packs
     * asynchronously.
     */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedIds) { packRepository.m_10509_(new ArrayList<>(selectedIds)); return CompletableFuture.completedFuture(null); }
    /**
     * The source always sits at the origin; the game places it at the overworld's spawn point.
     */
    public CommandSourceStack m_129893_() { ServerLevel level = m_129783_(); return new CommandSourceStack(this, Vec3.f_82478_, level, 4, "Server", Component.m_237113_("Server"), this, null); }
    /**
     * Runs the task at once on the calling thread; the game queues tasks from other threads for
     * the server thread.
     */
    @Override public void execute(Runnable task) { task.run(); }
    @Override public void m_213846_(Component message) { org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).info(message.getString()); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return true; }
    @Override public void close() {}
}
