// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiManager: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    public enum Occupancy {
        HAS_SPACE(PoiRecord::m_27254_), IS_OCCUPIED(PoiRecord::m_27256_), ANY(r -> true);
        private final Predicate<? super PoiRecord> test;
        Occupancy(Predicate<? super PoiRecord> test) { this.test = test; }
        public Predicate<? super PoiRecord> m_27206_() { return test; }
    }

    private final List<PoiRecord> records = new ArrayList<>();

    public void m_217919_(BlockPos pos, Holder<PoiType> type) { records.add(new PoiRecord(pos, type)); }
    public void m_27079_(BlockPos pos) { records.removeIf(r -> r.m_27257_().equals(pos)); }
    public Stream<PoiRecord> m_27181_(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        double r2 = (double) radius * radius;
        return records.stream().filter(r -> type.test(r.m_218018_()) && occupancy.m_27206_().test(r) && r.m_27257_().m_123331_(center) <= r2);
    }
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) { return m_27181_(type, center, radius, occupancy).map(PoiRecord::m_27257_).min(Comparator.comparingDouble(p -> p.m_123331_(center))); }
    /**
     * Does nothing here; Minecraft loads and checks the nearby sections.
     */
    public void m_27056_(net.minecraft.world.level.LevelReader level, BlockPos pos, int radius) {}
    /**
     * Takes no ticket from the found record, unlike Minecraft, which claims one before returning
     * its position.
     */
    public Optional<BlockPos> m_217946_(Predicate<Holder<PoiType>> type, java.util.function.BiPredicate<Holder<PoiType>, BlockPos> test, BlockPos center, int radius) {
        return m_27181_(type, center, radius, Occupancy.HAS_SPACE).filter(r -> test.test(r.m_218018_(), r.m_27257_())).map(PoiRecord::m_27257_).findFirst();
    }
}
