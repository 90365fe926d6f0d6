/*
 * Holds the fixed list of wand cap and rod component entries, each pairing a path with a legacy
 * item name and metadata. The list is built once when the record class loads. capPath and rodPath
 * derive the paths from WandParts tags, so the same helpers also serve callers that need a single
 * path.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public record WandComponent(String path, String legacyItem, int metadata) {
    private static final List<WandComponent> ALL = create();

    public static List<WandComponent> all() {
        return ALL;
    }

    public static String rodPath(WandParts.Rod rod) {
        // Staff rods get the staff_rod_ prefix and lose _staff from their tag. For example, a
        // staff rod tagged x_staff gives staff_rod_x, while a plain rod tagged x gives wand_rod_x.
        return (rod.staff() ? "staff_rod_" : "wand_rod_") + rod.tag.replace("_staff", "");
    }

    public static String capPath(WandParts.Cap cap) {
        return "wand_cap_" + cap.tag;
    }

    private static List<WandComponent> create() {
        var result = new ArrayList<WandComponent>();
        for (var cap : List.of(WandParts.Cap.IRON, WandParts.Cap.GOLD, WandParts.Cap.COPPER, WandParts.Cap.THAUMIUM))
            result.add(new WandComponent(capPath(cap), "WandCap", cap.metadata));
        // These three entries use fixed metadata 6, 7 and 8; VOID is paired with 7 rather than
        // with its own metadata field.
        result.add(new WandComponent("wand_cap_thaumium_inert", "WandCap", 6));
        result.add(new WandComponent(capPath(WandParts.Cap.VOID), "WandCap", 7));
        result.add(new WandComponent("wand_cap_void_inert", "WandCap", 8));
        // Rods are added in metadata order. WOOD and any rod whose tag contains a colon are left
        // out.
        Arrays.stream(WandParts.Rod.values()).filter(rod -> rod != WandParts.Rod.WOOD && !rod.tag.contains(":")).sorted(Comparator.comparingInt(rod -> rod.metadata)).forEach(rod -> result.add(new WandComponent(rodPath(rod), "WandRod", rod.metadata)));
        return List.copyOf(result);
    }
}
