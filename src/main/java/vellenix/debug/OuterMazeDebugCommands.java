/*
 * Provides a debug command that finds the boss room or the tablet room of the outer-lands maze the
 * caller is standing in. The command handler turns the caller's block position into chunk
 * coordinates and picks the first saved maze plan whose chunk rectangle contains them. It then
 * asks the plan-level locate for a world position, and replies with clickable coordinates that
 * fill in a teleport command. Every failure path sends an error and returns 0.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

import vellenix.content.EldritchMazeSavedData;
import vellenix.content.TCEldritch;

public class OuterMazeDebugCommands {
    /**
     * Both the literal name and the search mode come from the single boss flag, so the one method
     * builds either command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree(boolean boss) {
        return Commands.m_82127_(boss ? "outer_boss" : "outer_tablet").executes(context -> locate(context.getSource(), boss));
    }

    /**
     * Scans the layout row by row (z outer, x inner) and returns the first cell with the matching
     * feature, or empty if there is none. Cell coordinates are chunk offsets from the plan origin.
     * The boss room lands on the chunk corner (+16) and the tablet room on the chunk centre (+8):
     * origin x 10, cell x 3 gives 13*16+16=224 for the boss and 208+8=216 for the tablet.
     */
    public static Optional<BlockPos> locate(EldritchMazeSavedData.Plan plan, boolean boss) {
        for (int z = 0; z < plan.layout().height(); z++) {
            for (int x = 0; x < plan.layout().width(); x++) {
                // Feature 2 marks the boss room, feature 6 the tablet room.
                if (plan.layout().cell(x, z).feature() == (boss ? 2 : 6)) {
                    return Optional.of(new BlockPos((plan.originX() + x) * 16 + (boss ? 16 : 8), boss ? 52 : 53, (plan.originZ() + z) * 16 + (boss ? 16 : 8)));
                }
            }
        }
        return Optional.empty();
    }

    public static int locate(CommandSourceStack source, boolean boss) {
        // Plans describe only the outer-lands dimension, so chunk coordinates from any other
        // dimension would match the wrong rectangle.
        if (!source.m_81372_().m_46472_().equals(TCEldritch.OUTER_LANDS)) {
            source.m_81352_(Component.m_237113_("此指令只能在外域使用。"));
            return 0;
        }
        BlockPos position = BlockPos.m_274446_(source.m_81371_());
        // An arithmetic shift floors toward negative infinity, so block -1 falls in chunk -1
        // rather than 0.
        int cx = position.m_123341_() >> 4;
        int cz = position.m_123343_() >> 4;
        // Each plan covers the half-open range origin to origin+width on x and origin to
        // origin+height on z; overlapping plans resolve to whichever the stream yields first.
        Optional<EldritchMazeSavedData.Plan> plan = EldritchMazeSavedData.get(source.m_81377_()).plans().stream().filter(p -> cx >= p.originX() && cz >= p.originZ() && cx < p.originX() + p.layout().width() && cz < p.originZ() + p.layout().height()).findFirst();
        Optional<BlockPos> target = plan.flatMap(p -> locate(p, boss));
        if (target.isEmpty()) {
            source.m_81352_(Component.m_237113_("当前位置没有可查询的外域迷宫记录。"));
            return 0;
        }
        BlockPos pos = target.get();
        // Adding 0.5 centres the suggested teleport on the block, while the displayed coordinates
        // stay integral.
        String command = "/tp @s " + (pos.m_123341_() + 0.5) + " " + pos.m_123342_() + " " + (pos.m_123343_() + 0.5);
        MutableComponent coords = Component.m_237113_("[" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "]").m_130938_(style -> style.m_131140_(ChatFormatting.AQUA).m_131162_(true).m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("点击填写传送指令"))));
        source.m_288197_(() -> Component.m_237113_(boss ? "当前迷宫的 Boss 房间：" : "当前迷宫的石板房间（初始石板位置）：").m_7220_(coords), false);
        return 1;
    }
}
