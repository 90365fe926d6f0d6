// Stand-in for Minecraft's net.minecraft.world.level.EntityGetter: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * By default, every entity search gives an empty list and every player lookup gives null, whereas
 * the game searches loaded entities.
 */
public interface EntityGetter {
    default List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return new ArrayList<>(); }
    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { return new ArrayList<>(); }
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    default List<? extends Player> m_6907_() { return new ArrayList<>(); }
    default List<? extends Player> players() { return m_6907_(); }
    default Player m_45924_(double x, double y, double z, double distance, boolean creative) { return null; }
    default Player m_45930_(Entity entity, double distance) { return null; }
    default Player getNearestPlayer(Entity entity, double distance) { return m_45930_(entity, distance); }
    default Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) { return null; }
    default Player m_46003_(UUID id) { return null; }
}
