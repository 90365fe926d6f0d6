// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiType: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> f_218034_, int f_27325_, int f_27329_) {
}
