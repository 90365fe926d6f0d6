// Stand-in for Minecraft's net.minecraft.world.level.block.NoteBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class NoteBlock extends Block {
    public static final EnumProperty<NoteBlockInstrument> f_55011_ = EnumProperty.m_61587_("instrument", NoteBlockInstrument.class);
    public static final IntegerProperty f_55013_ = IntegerProperty.m_61631_("note", 0, 24);

    /**
     * The constructor sets no default state here, unlike Minecraft, which registers one, and this
     * stub never plays notes.
     */
    public NoteBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55011_, BlockStateProperties.f_61448_, f_55013_); }
}
