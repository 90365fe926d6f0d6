/*
 * Builds a sound-definitions JSON tree under a thaumcraft namespace and writes it as one file,
 * thaumcraft/sounds.json, under the resource-pack root taken from the injected PackOutput. Four
 * passes fill one shared root object: a few events with one bare file string, a jar event grouping
 * four files, a long event list whose file variants come from two switch tables, and two events
 * with two numbered files each. Each event name becomes a top-level key whose "sounds" array lists
 * file references prefixed with thaumcraft:.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class TCSoundProvider implements DataProvider {

    private final PackOutput output;

    public TCSoundProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Every event is a key on this one object, and a later add with an existing key replaces
        // the earlier entry, so event names must stay distinct across all passes.
        JsonObject root = new JsonObject();

        // Single-file sounds
        for (String[] entry : new String[][]{
                {"golemironshoot", "thaumcraft:golemironshoot"},
                {"upgrade", "thaumcraft:upgrade"},
                {"coins", "thaumcraft:coins"}
        }) {
            // Each pair is {event name, file reference}, and the reference goes in as a plain
            // string, not an object: "coins" becomes {"sounds":["thaumcraft:coins"]}.
            JsonObject group = new JsonObject();
            JsonArray sounds = new JsonArray();
            sounds.add(entry[1]);
            group.add("sounds", sounds);
            root.add(entry[0], group);
        }

        // jar1-jar4 share a single entry
        {
            JsonArray jarSounds = new JsonArray();
            // The bound is inclusive, so the single jar key lists thaumcraft:jar1 through
            // thaumcraft:jar4.
            for (int j = 1; j <= 4; j++) jarSounds.add("thaumcraft:jar" + j);
            JsonObject jar = new JsonObject();
            jar.add("sounds", jarSounds);
            root.add("jar", jar);
        }

        // Events with one or more file variants; unlisted names map to a single file of the same name
        for (String base : List.of(
                "runic_shield_effect", "runic_shield_charge", "creak", "squeek", "tool",
                "alembicknock", "infuserstart", "infuser", "cameraticks", "learn",
                "write", "erase", "whispers", "cameraclack", "hhon", "hhoff",
                "pech_idle", "pech_trade", "pech_dice", "pech_hit", "pech_death", "pech_charge",
                "doorfail", "key", "urnbreak",
                "egidle", "egdeath", "egattack", "egscreech",
                "crabclaw", "crabtalk", "crabdeath",
                "chant", "monolith", "tentacle", "heartbeat", "page", "wand", "shock", "zap",
                "jacobs", "craftstart", "craftfail",
                "crystal", "ice", "fireloop", "rumble", "wandfail", "gore", "bubble", "spill",
                "swarmattack", "swarm", "fly", "roots", "wisplive", "wispdead", "evilportal",
                "pump", "brain")) {
            // Variant names come from two switch tables: the first yields an empty list for names
            // it doesn't handle, which sends them to the second, whose default falls back to the
            // base name itself. For example, "tentacle" gets tentacle1 to tentacle3, "zap" misses
            // the first table and gets zap1 and zap2 from the second, and "learn" misses both and
            // maps to the single file learn.
            List<String> variants;
            switch (base) {
                case "tentacle": variants = List.of("tentacle1", "tentacle2", "tentacle3"); break;
                case "chant": variants = List.of("chant1", "chant2", "chant3"); break;
                case "egidle": variants = List.of("egidle1", "egidle2"); break;
                case "crabtalk": variants = List.of("crabtalk1", "crabtalk2", "crabtalk3"); break;
                case "pech_idle": variants = List.of("pech_idle1", "pech_idle2", "pech_idle3"); break;
                case "pech_hit": case "pech_charge": variants = List.of(base + "1", base + "2"); break;
                case "creak": case "squeek": case "tool": variants = List.of(base + "1", base + "2"); break;
                case "wisplive": variants = List.of("wisplive1", "wisplive2", "wisplive3"); break;
                case "brain": variants = List.of("brain1", "brain2", "brain3", "brain4"); break;
                case "roots": variants = List.of("roots1", "roots2", "roots3"); break;
                case "fly": variants = List.of("fly1", "fly2"); break;
                case "swarm": variants = List.of("swarm1", "swarm2", "swarm3"); break;
                case "gore": variants = List.of("gore1", "gore2"); break;
                case "bubble": variants = List.of("bubble1", "bubble2", "bubble3", "bubble4"); break;
                case "ice": variants = List.of("ice1", "ice2", "ice3"); break;
                case "shock": variants = List.of("shock1", "shock2"); break;
                default: variants = List.of(); break;
            }
            // This empty check is what routes names to the second table, so a name given a list in
            // the first table never reaches it.
            if (variants.isEmpty()) {
                switch (base) {
                    case "zap": variants = List.of("zap1", "zap2"); break;
                    case "page": variants = List.of("page1", "page2"); break;
                    case "pump": variants = List.of("pump1", "pump2", "pump3"); break;
                    case "wand": variants = List.of("wand1", "wand2", "wand3"); break;
                    case "write": variants = List.of("write1", "write2"); break;
                    case "cameraclack": variants = List.of("cameraclack1", "cameraclack2", "cameraclack3"); break;
                    default: variants = List.of(base); break;
                }
            }
            // Unlike the first pass, each file is an object with its name and stream set to false.
            JsonArray files = new JsonArray();
            for (String v : variants) {
                JsonObject s = new JsonObject();
                s.addProperty("name", "thaumcraft:" + v);
                s.addProperty("stream", false);
                files.add(s);
            }
            JsonObject entry = new JsonObject();
            entry.add("sounds", files);
            root.add(base, entry);
        }

        // wind and swing each have two numbered file variants
        for (String windEvent : List.of("wind", "swing")) {
            JsonArray files = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject s = new JsonObject();
                s.addProperty("name", "thaumcraft:" + windEvent + i);
                s.addProperty("stream", false);
                files.add(s);
            }
            JsonObject entry = new JsonObject();
            entry.add("sounds", files);
            root.add(windEvent, entry);
        }

        // The whole tree goes out in a single write, and that write's future is what this method
        // returns.
        return DataProvider.m_253162_(cache, root,
                output.m_247566_(PackOutput.Target.RESOURCE_PACK).resolve("thaumcraft/sounds.json"));
    }

    @Override
    public String m_6055_() {
        // A fixed label naming what this provider generates.
        return "TC4 sound definitions";
    }
}
