// Stand-in for Minecraft's net.minecraft.client.Minecraft: only what this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean f_91002_ = false;
    /**
     * Never set in this stub, so both instance getters give null; Minecraft sets its single
     * instance when the client starts.
     */
    private static Minecraft instance;

    public LevelRenderer f_91060_;
    public ParticleEngine f_91061_;
    public Font f_91062_;
    public GameRenderer f_91063_;
    public Options f_91066_;
    public MouseHandler f_91067_;
    public KeyboardHandler f_91068_;
    public File f_91069_;
    public MultiPlayerGameMode f_91072_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Entity f_91075_;
    public HitResult f_91077_;
    public Screen f_91080_;

    /**
     * These plainly named fields are kept apart from the fields above that share their roles, so
     * writing one leaves its twin unchanged, unlike Minecraft, where each pair is one field; only
     * m_91152_ writes both screen fields.
     */
    public LevelRenderer levelRenderer;
    public Font font;
    public Gui gui;
    public Options options;
    public File gameDirectory;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;

    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return instance; }
    public static boolean m_91405_() { return true; }

    /**
     * Runs the task at once on the calling thread, while Minecraft runs it at once only on its
     * render thread with nothing queued and otherwise queues it.
     */
    public void execute(Runnable task) { task.run(); }
    public boolean m_18695_() { return true; }

    /**
     * Always null here, whereas a client connected to a server gives its connection.
     */
    public ClientPacketListener m_91403_() { return null; }
    public ClientPacketListener getConnection() { return m_91403_(); }
    /**
     * Never paused in this stub, while Minecraft reports a paused single-player game.
     */
    public boolean m_91104_() { return false; }
    public boolean isPaused() { return m_91104_(); }
    public Entity m_91288_() { return f_91075_; }
    public Entity getCameraEntity() { return m_91288_(); }
    public void m_91152_(Screen screen) { f_91080_ = screen; this.screen = screen; }
    /**
     * Always 0 here; in Minecraft the partial tick changes from frame to frame between 0 and 1.
     */
    public float m_91296_() { return 0.0F; }
    public float getPartialTick() { return m_91296_(); }
    /**
     * The window, buffers, renderers, managers and other client parts from here on are null in
     * this stub, where Minecraft returns the ones it built at start-up.
     */
    public Window m_91268_() { return null; }
    public Window getWindow() { return m_91268_(); }
    public RenderBuffers m_91269_() { return null; }
    public RenderBuffers renderBuffers() { return m_91269_(); }
    public BlockRenderDispatcher m_91289_() { return null; }
    public EntityRenderDispatcher m_91290_() { return null; }
    public ItemRenderer m_91291_() { return null; }
    public BlockColors m_91298_() { return null; }
    public ItemColors getItemColors() { return null; }
    public ToastComponent m_91300_() { return null; }
    public ModelManager m_91304_() { return null; }
    public ModelManager getModelManager() { return m_91304_(); }
    public EntityModelSet m_167973_() { return null; }
    public BlockEntityRenderDispatcher m_167982_() { return null; }
    public TextureManager m_91097_() { return null; }
    public ResourceManager m_91098_() { return null; }
    public ResourceManager getResourceManager() { return m_91098_(); }
    public PackRepository m_91099_() { return null; }
    public LanguageManager m_91102_() { return null; }
    public SoundManager m_91106_() { return null; }
    /**
     * Every sprite lookup gives null in this stub, while Minecraft gives the atlas sprite for the
     * id.
     */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return id -> null; }
    public Overlay m_91265_() { return null; }
    public RenderTarget m_91385_() { return null; }
    public CompletableFuture<Void> m_91391_() { return CompletableFuture.completedFuture(null); }
    public void m_91395_() { }
    public ServerData m_91089_() { return null; }
    public ServerData getCurrentServer() { return m_91089_(); }
    public IntegratedServer m_91092_() { return null; }
}
