/*
 * Saves a set of editor definitions as a new datapack folder under root, named
 * tc4_aspects_<19-digit order>_<display name>. write picks an order above the loaded order and
 * above every existing folder's order, and throws through Math.addExact on overflow. It is
 * synchronized so that saves in one process cannot pick the same order. It builds the pack in a
 * hidden temporary folder and then moves it into place, atomically where supported. The data file
 * is written to data/thaumcraft/aspect_editor/<order>.json, the folder that EditorResources loads
 * from.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class EditorPackStore {
	/**
	 * packId is the folder name prefixed with "file/", and order is the value encoded in both the
	 * folder name and the data file name.
	 */
	public record Saved(Path directory,String packId,long order,String displayName) {}
	/**
	 * After stripping, a name that is empty, longer than 64 characters, or contains anything other
	 * than letters, digits, underscores, spaces and hyphens throws IllegalArgumentException.
	 */
	public static String safeName(String name){name=name.strip();if(name.isEmpty()||name.length()>64||!name.matches("[\\p{L}\\p{N}_ -]+"))throw new IllegalArgumentException("名称仅支持文字、数字、空格、下划线和连字符（最多 64 字）");return name;}
	/**
	 * The player "Ann B" becomes the prefix "Ann_B"; if a folder ending in "_Ann_B_1" exists, the
	 * result is "Ann_B_2".
	 */
	public static String nextName(Path root,String player) throws IOException{String prefix=player.replaceAll("[^\\p{L}\\p{N}_-]","_");if(prefix.isEmpty())prefix="player";Set<String> names=new HashSet<>();if(Files.isDirectory(root))try(Stream<Path> paths=Files.list(root)){paths.forEach(p->names.add(p.getFileName().toString()));}for(int n=1;n<Integer.MAX_VALUE;n++){String name=prefix+"_"+n;if(names.stream().noneMatch(s->s.endsWith("_"+name)))return name;}throw new IOException("No available datapack name");}
	// The new pack's order is one above both the loaded order and every existing pack's order.
	public static synchronized Saved write(Path root,String name,String player,EditorDefinitions edits,long loadedOrder) throws IOException{Files.createDirectories(root);root=root.toAbsolutePath().normalize();String display=safeName(name.isBlank()?nextName(root,player):name);long order=Math.max(0,loadedOrder);try(Stream<Path> paths=Files.list(root)){for(Path path:paths.toList()){Matcher matcher=Pattern.compile("tc4_aspects_([0-9]{19})_.*").matcher(path.getFileName().toString());if(matcher.matches())order=Math.max(order,Long.parseLong(matcher.group(1)));}}order=Math.addExact(order,1);String id="tc4_aspects_"+String.format(Locale.ROOT,"%019d",order)+"_"+display;Path destination=root.resolve(id),temporary=root.resolve(".tc4-editor-"+UUID.randomUUID()+".tmp");if(Files.exists(destination))throw new IOException("Datapack destination already exists");EditorDefinitions definition=new EditorDefinitions(edits.entries(),order);JsonObject pack=new JsonObject(),meta=new JsonObject();meta.addProperty("pack_format",15);meta.addProperty("description","Thaumcraft 要素编辑："+display);pack.add("pack",meta);Path data=temporary.resolve("data/thaumcraft/aspect_editor");Files.createDirectories(data);Files.writeString(temporary.resolve("pack.mcmeta"),pack.toString(),StandardCharsets.UTF_8);Files.writeString(data.resolve(String.format(Locale.ROOT,"%019d",order)+".json"),definition.encode().toString(),StandardCharsets.UTF_8);try{Files.move(temporary,destination,StandardCopyOption.ATOMIC_MOVE);}catch(AtomicMoveNotSupportedException ignored){Files.move(temporary,destination);}return new Saved(destination,"file/"+id,order,display);}
}
