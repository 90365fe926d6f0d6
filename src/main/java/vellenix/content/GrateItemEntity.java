/*
 * An item entity that passes through metal grate blocks. While its position, or its mid-height
 * during movement, lies in a MetalGrateBlock, it clears f_19794_, and in m_20314_ it also skips
 * the inherited step. It sends Forge's spawning packet so that clients create this subtype.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class GrateItemEntity extends ItemEntity {
    public GrateItemEntity(EntityType<? extends ItemEntity> type, Level level) { super((EntityType)type, level); }
    private boolean insideGrate(double x, double y, double z) {
        return m_9236_().m_8055_(BlockPos.m_274561_(x, y, z)).m_60734_() instanceof MetalGrateBlock;
    }
    /**
     * Inside a grate the super call is skipped entirely and f_19794_ is cleared; elsewhere the
     * inherited behaviour runs.
     */
    @Override protected void m_20314_(double x,double y,double z){ if(insideGrate(x,y,z)) this.f_19794_=false; else super.m_20314_(x,y,z); }
    /**
     * The grate test samples the bottom of the box plus half the height, and super always runs
     * afterwards.
     */
    @Override public void m_6478_(MoverType type, Vec3 travel) { if(insideGrate(m_20185_(),m_20191_().f_82289_+m_20206_()/2F,m_20189_())) this.f_19794_=false; super.m_6478_(type,travel); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
