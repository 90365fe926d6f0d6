// Stand-in for Minecraft's net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> f_53179_ = EnumProperty.m_61587_("face", AttachFace.class);

    protected FaceAttachedHorizontalDirectionalBlock(BlockBehaviour.Properties properties) { super(properties); }
}
