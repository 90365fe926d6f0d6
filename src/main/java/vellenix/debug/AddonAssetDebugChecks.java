/*
 * Checks that every registered item and block in six addon namespaces has matching asset files,
 * searching the assets of all loaded mod files. Items need an item model and blocks need a
 * blockstates file. When that file has a variants object, each key must name real properties and
 * values, and every block state must be matched by some key. Problems are collected and sent as
 * errors with result 0; otherwise a count summary is sent with result 1.
 */
package vellenix.debug;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;

public class AddonAssetDebugChecks {

    public static int verify(CommandSourceStack source) {
        Set<String> namespaces = Set.of("thaumic_tinkerer", "forbidden_magic", "thaumicenergistics",
                "thaumichorizons", "thaumicbases", "automagy");
        ArrayList<String> errors = new ArrayList<>();
        int items = 0, blocks = 0, states = 0;

        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            if (!namespaces.contains(id.m_135827_())) continue;
            items++;
            if (!exists(id.m_135827_(), "models", "item/" + id.m_135815_() + ".json"))
                errors.add("Missing item model " + id);
        }

        for (Block block : ForgeRegistries.BLOCKS) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            if (!namespaces.contains(id.m_135827_())) continue;
            blocks++;
            Path path = find(id.m_135827_(), "blockstates", id.m_135815_() + ".json");
            if (path == null) { errors.add("Missing blockstates " + id); continue; }
            try {
                JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                // Files without a variants object count as blocks but add nothing to the state
                // count.
                if (!json.has("variants")) continue;
                JsonObject variants = json.getAsJsonObject("variants");
                for (String key : variants.keySet()) {
                    if (key.isEmpty()) continue;
                    for (String pair : key.split(",")) {
                        // The limit of 2 keeps everything after the first "=" as the value; a pair
                        // with no "=" has length 1 and is reported.
                        String[] parts = pair.split("=", 2);
                        Property<?> property = block.m_49965_().m_61081_(parts[0]);
                        if (parts.length != 2 || property == null || property.m_6215_(parts[1]).isEmpty())
                            errors.add("Invalid variant " + id + "#" + key);
                    }
                }
                // A key covers a state when each of its pairs names a property whose current value
                // equals the given text, ignoring case; the empty key covers every state.
                for (BlockState state : block.m_49965_().m_61056_()) {
                    states++;
                    boolean covered = false;
                    for (String key : variants.keySet()) {
                        boolean match = true;
                        if (!key.isEmpty()) for (String pair : key.split(",")) {
                            String[] parts = pair.split("=", 2);
                            Property<?> p = block.m_49965_().m_61081_(parts[0]);
                            if (parts.length != 2 || p == null || !String.valueOf(state.m_61143_(p)).equalsIgnoreCase(parts[1]))
                                { match = false; break; }
                        }
                        if (match) { covered = true; break; }
                    }
                    // Only the first uncovered state of a block is reported, and its remaining
                    // states are neither checked nor counted.
                    if (!covered) { errors.add("Uncovered state " + state); break; }
                }
            } catch (Exception e) {
                errors.add(id + ": " + e.getMessage());
            }
        }

        if (!errors.isEmpty()) {
            for (String error : errors) source.m_81352_(Component.m_237113_(error));
            return 0;
        }
        String message = "Addon asset contracts passed: " + items + " item models; "
                + blocks + " blockstate files; " + states + " variant states. Client rendering not tested.";
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static boolean exists(String namespace, String directory, String path) {
        return find(namespace, directory, path) != null;
    }

    /**
     * Returns the first regular file at assets/namespace/directory/path in mod-file order, or null
     * when no mod has one.
     */
    private static Path find(String namespace, String directory, String path) {
        for (IModFileInfo mod : ModList.get().getModFiles()) {
            Path resolved = mod.getFile().findResource("assets", namespace, directory, path);
            if (Files.isRegularFile(resolved)) return resolved;
        }
        return null;
    }
}
