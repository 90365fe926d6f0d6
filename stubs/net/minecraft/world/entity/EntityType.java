// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Horse> f_20457_ = new EntityType<>(Horse::new, MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<Husk> f_20458_ = new EntityType<>(Husk::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<IronGolem> f_20460_ = new EntityType<>(IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<ThrownEnderpearl> f_20484_ = new EntityType<>(ThrownEnderpearl::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Villager> f_20492_ = new EntityType<>(Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Spider> f_20495_ = new EntityType<>(Spider::new, MobCategory.MONSTER, 0.7F, 0.5F);
    public static final EntityType<Monster> f_20496_ = new EntityType<>(null, MobCategory.MONSTER, 1.0F, 1.0F);
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = registered("player", new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F));
    public static final EntityType<Wolf> f_20499_ = new EntityType<>(Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Zombie> f_20501_ = new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Pig> f_20510_ = registered("pig", new EntityType<>(Pig::new, MobCategory.CREATURE, 0.9F, 0.9F));
    public static final EntityType<Sheep> f_20520_ = new EntityType<>(Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<AbstractSkeleton> f_20524_ = new EntityType<>(null, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<ZombieVillager> f_20530_ = new EntityType<>(ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Zombie> f_20531_ = new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<AmbientCreature> f_20549_ = new EntityType<>(null, MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<Blaze> f_20551_ = new EntityType<>(Blaze::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Spider> f_20554_ = new EntityType<>(Spider::new, MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<Chicken> f_20555_ = new EntityType<>(Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Cow> f_20557_ = new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Cow> COW = f_20557_;
    public static final EntityType<Creeper> f_20558_ = new EntityType<>(Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Zombie> f_20562_ = new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<EnderMan> f_20566_ = registered("enderman", new EntityType<>(EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F));
    public static final EntityType<Animal> f_217012_ = new EntityType<>(null, MobCategory.CREATURE, 0.5F, 0.5F);

    // The game's other entity types that the mod's data files name, registered under their ids as plain types when the
    // game boots (Bootstrap). The fields above bound to no id stay unregistered.
    static {
        // Each id here gets a fresh plain type with no factory and a 0.6 by 1.8 size, so creating
        // one gives null, unlike the game, where these types build their entities. Ids such as
        // cow, chicken and horse also map to objects other than the matching fields above.
        for (String id : ("bat blaze boat cat cave_spider chest_minecart chicken cow creeper donkey end_crystal ender_dragon"
                + " experience_orb furnace_minecart ghast giant hopper_minecart horse iron_golem item_frame"
                + " magma_cube minecart mooshroom mule ocelot painting sheep silverfish skeleton skeleton_horse"
                + " slime snow_golem spawner_minecart spider squid tnt_minecart villager witch wither wither_skeleton"
                + " wolf zombie zombie_horse zombie_villager zombified_piglin").split(" "))
            registered(id, new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F));
    }
    // A field that stands for one of the game's entity types is the type registered under the game's id at boot.
    private static <T extends Entity> EntityType<T> registered(String id, EntityType<T> type) {
        type.descriptionId = "entity.minecraft." + id;
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange;
    private final int updateInterval;

    /**
     * Every type made this way has tracking range 5 and update interval 3, and is never
     * fire-immune, so m_20672_ is false even for the blaze field; the game sets these per type and
     * marks blazes fire-immune.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) { this(factory, category, EntityDimensions.m_20395_(width, height), false, 5, 3); }
    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int trackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune; this.trackingRange = trackingRange; this.updateInterval = updateInterval;
    }

    private String descriptionId = "entity.minecraft.unknown";

    public String m_20675_() { return descriptionId; }
    public net.minecraft.network.chat.Component m_20676_() { return net.minecraft.network.chat.Component.m_237115_(descriptionId); }
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }

    /**
     * Always null, where the game builds the entity and its passengers from the tag.
     */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) { return null; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int trackingRange = 5;
        private int updateInterval = 3;
        private boolean velocityUpdates = true;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { this.dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20702_(int range) { this.trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { this.updateInterval = interval; return this; }
        public Builder<T> m_20719_() { this.fireImmune = true; return this; }
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { this.velocityUpdates = value; return this; }
        /**
         * The velocity-update flag is stored but never passed on, unlike Forge, which keeps it on
         * the built type.
         */
        public EntityType<T> m_20712_(String id) { EntityType<T> t = new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval); t.descriptionId = "entity." + id.replace(':', '.'); return t; }
    }
    /**
     * Null here, where the game returns the type's registry holder.
     */
    public net.minecraft.core.Holder.Reference<EntityType<?>> m_204041_() { return null; }
    public T create(Level level) { return m_20615_(level); }
}
