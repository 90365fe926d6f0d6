/*
 * Keeps one navigation location per world name inside a single JSON object file. load and save
 * both go through read, which turns a missing file, unparsable text or a non-object root into an
 * empty object, so a damaged file is overwritten by the next save instead of raising an error.
 */
package vellenix.research;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

public class BookLocationStore {
    private final Path file;
    public BookLocationStore(Path file){this.file=file;}
    private JsonObject read() throws IOException { if(!Files.isRegularFile(file))return new JsonObject(); try{JsonElement value=JsonParser.parseString(Files.readString(file)); return value.isJsonObject()?value.getAsJsonObject():new JsonObject();}catch(JsonParseException invalid){return new JsonObject();} }
    /**
     * Missing fields, wrong JSON types, or a world entry that is not an object throw runtime
     * exceptions here, and each of these becomes an empty result.
     */
    public Optional<ResearchBookNavigation.Location> load(String world) throws IOException { try{JsonObject data=read().getAsJsonObject(world); if(data==null)return Optional.empty(); var location=new ResearchBookNavigation.Location(data.get("category").getAsString(),data.get("x").getAsDouble(),data.get("y").getAsDouble()); return Double.isFinite(location.x())&&Double.isFinite(location.y())?Optional.of(location):Optional.empty();}catch(RuntimeException malformed){return Optional.empty();} }
    /**
     * Non-finite coordinates are skipped without writing; otherwise a temporary file in the same
     * directory is moved over the target, and the finally deletes it only when the move did not
     * happen.
     */
    public void save(String world,ResearchBookNavigation.Location location) throws IOException { if(!Double.isFinite(location.x())||!Double.isFinite(location.y()))return; JsonObject root=read(); JsonObject data=new JsonObject(); data.addProperty("category",location.category()); data.addProperty("x",location.x()); data.addProperty("y",location.y()); root.add(world,data); Files.createDirectories(file.getParent()); var temporary=Files.createTempFile(file.getParent(),"book-location-",".tmp"); try{Files.writeString(temporary,new GsonBuilder().setPrettyPrinting().create().toJson(root)); Files.move(temporary,file,StandardCopyOption.REPLACE_EXISTING);}finally{Files.deleteIfExists(temporary);} }
}
