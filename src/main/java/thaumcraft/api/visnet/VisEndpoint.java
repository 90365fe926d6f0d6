/*
 * Describes one member of the vis network: its level, key, reach, whether it is a source, and
 * hooks for drawing and consuming vis, most with no-op defaults.
 */
package thaumcraft.api.visnet;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

public interface VisEndpoint {
    Level level();
    Key key();
    boolean valid();
    int range();
    boolean source();
    /**
     * By default every endpoint relays, has attunement -1, supplies nothing from drain and ignores
     * the notification hooks.
     */
    default boolean relay() { return true; }
    default byte attunement() { return -1; }
    /**
     * Derives a point from the key's block position.
     */
    default net.minecraft.world.phys.Vec3 point() { return net.minecraft.world.phys.Vec3.m_82512_(key().position()); }
    default int drain(Aspect aspect, int requested) { return 0; }
    default void consumed(Aspect aspect, int amount) {}
    default void consumerDrain(BlockPos consumer, Aspect aspect, int amount) {}
    default void parentChanged(VisEndpoint parent) {}

    record Key(BlockPos position, ResourceLocation id) {
        /**
         * position is passed through m_7949_ before it is stored; a null id is rejected here, and
         * a null position fails on that call.
         */
        public Key {
                    position = position.m_7949_();
            Objects.requireNonNull(id);
        }
    }
}
