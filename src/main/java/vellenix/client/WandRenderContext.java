package vellenix.client;

import java.util.ArrayDeque;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks the living entity whose render pass is in progress, so the wand model knows
 * who is holding it.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WandRenderContext {
    /**
     * A stack, because rendering one entity can render another inside it, such as a passenger.
     */
    private static final ArrayDeque<LivingEntity> HOLDERS = new ArrayDeque<>();

    private WandRenderContext() {}

    /** The living entity being rendered, or null outside one. */
    public static LivingEntity holder() {
        return HOLDERS.peek();
    }

    /**
     * Lowest priority pushes after other handlers, so a handler that cancels the render does so
     * before the push; a cancelled render sends no Post and the clear below removes the leftover.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        HOLDERS.push(event.getEntity());
    }

    @SubscribeEvent
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        // Removes the exact entity, not the top, so an unmatched push above it cannot make the
        // wrong one pop.
        HOLDERS.removeFirstOccurrence(event.getEntity());
    }

    /** Clears any leftover entries once the level's entities have rendered. */
    @SubscribeEvent
    public static void endEntities(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            HOLDERS.clear();
        }
    }
}
