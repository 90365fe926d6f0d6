/*
 * Item holding a fixed MaterialType, returned by type(), and marked as a StoredAspectItem.
 */
package vellenix.content;

import net.minecraft.world.item.Item;

public class MaterialItem extends Item implements StoredAspectItem {
    private final MaterialType type;
    public MaterialItem(MaterialType type) { super(new Properties().m_41487_(64)); this.type = type; }
    public MaterialType type() { return type; }
}
