package vellenix.aspect.entity;

/**
 * What the entity aspect rules look at in a live entity.
 *
 * @param entity        registry id of the entity type
 * @param type          the wisp's aspect tag ("Type"), or null
 * @param child         a baby living entity
 * @param villager      a zombie villager
 * @param flashing      a creeper about to explode
 * @param powered       a charged creeper
 * @param living        a LivingEntity
 * @param variant       pech profession or boat wood type ordinal, otherwise 0
 * @param golemMaterial the golem's addon material id or built-in material name, or null
 */
public record EntityFacts(String entity, String type, boolean child, boolean villager, boolean flashing, boolean powered,
        boolean living, int variant, String golemMaterial) {
    public EntityFacts(String entity, String type, boolean child, boolean villager, boolean flashing, boolean powered,
            boolean living) {
        // Uses variant 0 and no golem material, so variant-0 rules for the same entity id still
        // match.
        this(entity, type, child, villager, flashing, powered, living, 0, null);
    }
}
