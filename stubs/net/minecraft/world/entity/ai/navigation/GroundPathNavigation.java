// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.GroundPathNavigation: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;
    private boolean canFloat;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    /**
     * Returns null; Minecraft builds a PathFinder with a walking node evaluator here.
     */
    @Override protected PathFinder m_5532_(int range) { return null; }
    public void m_26477_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void m_148214_(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    @Override public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
    public boolean m_26492_() { return canOpenDoors; }
}
