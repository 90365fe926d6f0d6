// Stand-in for Forge's net.minecraftforge.common.ToolActions: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import java.util.Set;

/**
 * ToolAction.get keeps one instance per name, so later lookups of these names return these same
 * instances.
 */
public class ToolActions {
    public static final ToolAction AXE_DIG = ToolAction.get("axe_dig");
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
    public static final ToolAction SHOVEL_DIG = ToolAction.get("shovel_dig");
    public static final ToolAction SWORD_DIG = ToolAction.get("sword_dig");
    public static final ToolAction AXE_STRIP = ToolAction.get("axe_strip");
    public static final ToolAction SHOVEL_FLATTEN = ToolAction.get("shovel_flatten");
    public static final ToolAction HOE_TILL = ToolAction.get("till");
    public static final Set<ToolAction> DEFAULT_SHOVEL_ACTIONS = Set.of(SHOVEL_DIG, SHOVEL_FLATTEN);
}
