// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156949_("facing", Direction.values());
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156949_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty f_155977_ = BooleanProperty.m_61465_("berries");
}
