/*
 * Keeps a registry from ids to factories that turn a custom research page's JSON data into a
 * Renderer. create looks up the page's id and either applies that factory to the page data or
 * returns a fallback renderer that only draws text naming the missing id. Each Renderer call
 * receives a Context pairing the ResearchReaderScreen with the page's Bounds. reload changes
 * nothing but the generation counter, which generation() exposes.
 */
package thaumcraft.api.client;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import vellenix.client.ResearchReaderScreen;
import vellenix.research.ResearchPage;

public class ResearchPageRenderers {
    public record Bounds(int x, int y, int width, int height) {
        public boolean contains(double mx, double my) {
            // Half-open test: the left and top edges are inside, the right and bottom edges are
            // not. For example, x=10 and width=20 accept mx from 10 up to just under 30, while
            // mx=30 falls outside.
            return mx >= x && my >= y && mx < x + width && my < y + height;
        }
    }

    public record Context(ResearchReaderScreen screen, Bounds bounds) {}

    /**
     * Only render is abstract, so a lambda can implement it, as create's fallback does. The mouse
     * hooks report false unless overridden, and close does nothing unless overridden.
     */
    public interface Renderer extends AutoCloseable {
        void render(Context ctx, GuiGraphics g, int mx, int my, float partialTick);

        default boolean mouseClicked(Context ctx, double mx, double my, int button) {
            return false;
        }

        default boolean mouseDragged(Context ctx, double mx, double my, int button, double dx, double dy) {
            return false;
        }

        default boolean mouseReleased(Context ctx, double mx, double my, int button) {
            return false;
        }

        default boolean mouseScrolled(Context ctx, double mx, double my, double delta) {
            return false;
        }

        @Override
        default void close() {}
    }

    /**
     * A ConcurrentHashMap lets register and create run on different threads without a lock.
     */
    private static final Map<ResourceLocation, Function<JsonObject, Renderer>> FACTORIES = new ConcurrentHashMap<>();
    private static volatile long generation;

    public static void register(ResourceLocation id, Function<JsonObject, Renderer> factory) {
        // putIfAbsent checks and inserts in one atomic step. A null id or factory throws before
        // anything is stored. A second registration of the same id throws and leaves the first
        // factory in place.
        if (FACTORIES.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(factory)) != null)
            throw new IllegalArgumentException("Duplicate research page renderer " + id);
    }

    public static void reload() {
        generation++;
    }

    public static long generation() {
        return generation;
    }

    public static Renderer create(ResearchPage.Custom page) {
        var factory = FACTORIES.get(page.id());
        // A factory that returns null makes create throw rather than hand back null.
        if (factory != null) return Objects.requireNonNull(factory.apply(page.data()));
        // For an unregistered id, the returned lambda hands a message containing that id to the
        // graphics object, together with the bounds' x, y and width and 0x802020. Its input hooks
        // and close keep their defaults.
        return (ctx, g, mx, my, pt) -> g.m_280554_(Minecraft.m_91087_().f_91062_,
                Component.m_237113_("Missing page renderer: " + page.id()), ctx.bounds.x, ctx.bounds.y,
                ctx.bounds.width, 0x802020);
    }
}
