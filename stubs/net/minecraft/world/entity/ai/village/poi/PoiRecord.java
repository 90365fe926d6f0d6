// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiRecord: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) { this.pos = pos; this.poiType = poiType; this.freeTickets = poiType.m_203334_().f_27325_(); }

    public BlockPos m_27257_() { return pos; }
    public Holder<PoiType> m_218018_() { return poiType; }
    public boolean m_27254_() { return freeTickets > 0; }
    /**
     * Always false here: nothing lowers freeTickets below its starting value.
     */
    public boolean m_27256_() { return freeTickets < poiType.m_203334_().f_27325_(); }
}
