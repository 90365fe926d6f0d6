/*
 * Registers golem materials and tasks by id and applies them to live golems. Writes to the two
 * insertion-ordered maps take the class lock, lookups return Optional, and materials() hands out
 * an unmodifiable snapshot. configure and data change a golem's GolemConfiguration and throw
 * unless called on the server thread. configure accepts only registered ids, then reloads the
 * golem's configuration and clamps its health.
 */
package thaumcraft.api.golems;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.GolemConfiguration;
import vellenix.content.GolemEntity;
import vellenix.content.GolemMaterial;

/** Public SPI for golem construction parts and tasks. */
public class GolemApi {

    public record Material(int health, int armor, float speed, boolean fireResistant,
                           int upgrades, int carry, int regenerationDelay, int strength,
                           boolean sinks, ResourceLocation texture) {
        /**
         * The compact constructor rejects bad stats: health 1..100000, armor 0..1000, a finite
         * speed above 0 and at most 10, upgrades 0..32, carry 1..4096, regenerationDelay of at
         * least 1 and strength 0..100000. A null texture also throws.
         */
        public Material {
            if (health < 1 || health > 100000 || armor < 0 || armor > 1000
                    || !Float.isFinite(speed) || speed <= 0 || speed > 10
                    || upgrades < 0 || upgrades > 32 || carry < 1 || carry > 4096
                    || regenerationDelay < 1 || strength < 0 || strength > 100000)
                throw new IllegalArgumentException("Invalid golem material");
            Objects.requireNonNull(texture);
        }

        /**
         * The texture path comes from the lower-cased name, so a name of STONE gives
         * thaumcraft:textures/models/golem_stone.png.
         */
        public static Material legacy(GolemMaterial m) {
            return new Material(m.health, m.armor, m.speed, m.fireResistant, m.upgrades,
                    m.carry, m.regenDelay, m.strength, m.sinks(),
                    ResourceLocation.parse("thaumcraft:textures/models/golem_"
                            + m.name().toLowerCase(Locale.ROOT) + ".png"));
        }
    }

    @FunctionalInterface
    public interface Task {
        void install(GolemEntity golem, GoalSelector goals, GoalSelector targets);
    }

    /**
     * Insertion-ordered, so materials() lists entries in the order they were registered.
     */
    private static final Map<ResourceLocation, Material> MATERIALS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Task> TASKS = new LinkedHashMap<>();

    public static synchronized void registerMaterial(ResourceLocation id, Material material) {
        if (MATERIALS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(material)) != null)
            throw new IllegalArgumentException("Duplicate golem material " + id);
    }

    public static synchronized void registerTask(ResourceLocation id, Task task) {
        if (TASKS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(task)) != null)
            throw new IllegalArgumentException("Duplicate golem task " + id);
    }

    /**
     * Unknown ids come back as an empty Optional.
     */
    public static Optional<Material> material(ResourceLocation id) {
        return Optional.ofNullable(MATERIALS.get(id));
    }

    public static Optional<Task> task(ResourceLocation id) {
        return Optional.ofNullable(TASKS.get(id));
    }

    public static Map<ResourceLocation, Material> materials() {
        // The map is copied first, so later registrations do not appear in a map that was already
        // returned.
        return Collections.unmodifiableMap(new LinkedHashMap<>(MATERIALS));
    }

    /** Set the golem's registered material, task and appearance; server thread only. */
    public static void configure(GolemEntity golem, ResourceLocation material,
            ResourceLocation task, BlockState appearance) {
        // Throws on a level whose f_46443_ flag is set, or when the server's m_18695_ check fails
        // for the calling thread.
        if (golem.m_9236_().f_46443_ || !golem.m_9236_().m_7654_().m_18695_())
            throw new IllegalStateException("Server thread only");
        // A null material or task passes this check and is forwarded as null to extension.
        if ((material != null && !MATERIALS.containsKey(material))
                || (task != null && !TASKS.containsKey(task)))
            throw new IllegalArgumentException("Unregistered golem definition");
        GolemConfiguration config = golem.configuration();
        config.extension(material, task, appearance);
        // The refresh runs before the clamp below so that m_21233_ is read after the new
        // configuration is applied.
        golem.refreshConfiguration();
        // Keeps the current m_21223_ value unless it exceeds m_21233_.
        golem.m_21153_(Math.min(golem.m_21223_(), golem.m_21233_()));
    }

    /** Store namespaced extension data on the golem; server thread only. */
    public static void data(GolemEntity golem, ResourceLocation namespace, CompoundTag data) {
        if (golem.m_9236_().f_46443_ || !golem.m_9236_().m_7654_().m_18695_())
            throw new IllegalStateException("Server thread only");
        golem.configuration().addonData(namespace, data);
        // The state is flagged only once the addon data is stored.
        golem.state().changed();
    }

    private GolemApi() {
    }
}
