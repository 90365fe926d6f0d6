/*
 * Item entity that calls m_149678_ when built and again after loading. It keeps its own visualAge,
 * saved under "VisualAge", which drives the bobbing phase from m_32008_ and wraps back to zero
 * before it reaches lifespan.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class PermanentItemEntity extends SpecialItemEntity {
    private int visualAge;

    public PermanentItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        m_149678_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        visualAge++;
        // Restart the visual age shortly before it would reach the lifespan.
        if (visualAge + 5 >= lifespan) {
            visualAge = 0;
        }
    }

    public int m_32059_() { return visualAge; }

    // Bobbing phase driven by the entity's own visual age.
    public float m_32008_(float partialTick) {
        return (visualAge + partialTick) / 20.0F + f_31983_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("VisualAge", visualAge);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A negative stored value is clamped to 0, and m_149678_ is repeated so a loaded entity
        // ends in the same state the constructor leaves.
        visualAge = Math.max(0, tag.m_128451_("VisualAge"));
        m_149678_();
    }
}
