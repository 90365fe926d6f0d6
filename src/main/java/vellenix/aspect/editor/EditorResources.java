/*
 * Loads, validates and publishes the server's editor definitions, and answers block and entity
 * lookups from them. load reads each .json resource under aspect_editor into a TreeMap, so files
 * merge in ResourceLocation's sorted order; a file at thaumcraft/aspect_editor/<order>.json
 * becomes the key thaumcraft:<order>. An unreadable file is rethrown as IllegalArgumentException.
 * The merged set is filtered and validated before it is published and captured for
 * ServerAspectData, so a bad file or an unknown id throws before the previous definitions are
 * replaced.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.sync.ServerAspectData;

public class EditorResources {
	/**
	 * Declared volatile so that a reload on one thread publishes the new definitions to readers on
	 * other threads; it starts as EMPTY and clear resets it to EMPTY.
	 */
	private static volatile EditorDefinitions server=EditorDefinitions.EMPTY;
	public static EditorDefinitions server(){return server;} public static void clear(){server=EditorDefinitions.EMPTY;}
	// Files are keyed by their path with the "aspect_editor/" prefix and ".json" suffix stripped.
	public static EditorDefinitions load(ResourceManager manager){TreeMap<ResourceLocation,JsonElement> files=new TreeMap<>();manager.m_214159_("aspect_editor",id->id.m_135815_().endsWith(".json")).forEach((id,resource)->{try(BufferedReader reader=resource.m_215508_()){String path=id.m_135815_();files.put(new ResourceLocation(id.m_135827_(),path.substring(14,path.length()-5)),JsonParser.parseReader(reader));}catch(IOException error){throw new IllegalArgumentException("Cannot load aspect editor resource "+id,error);}});EditorDefinitions definitions=EditorDefinitions.merge(files.values()).filtered(TCAspects.catalog(),AspectRegistryTargets::editor);validate(definitions);server=definitions;ServerAspectData.capture("aspect_editor",files);return definitions;}
	/**
	 * Keys split at the first colon, so "item:minecraft:stone" gives the scope item and the id
	 * minecraft:stone. Items must be registered and must not be minecraft:air; scopes other than
	 * item, block and entity skip the registry checks.
	 */
	public static void validate(EditorDefinitions definitions){definitions.validateAspects(TCAspects.catalog());for(String key:definitions.entries().keySet()){int split=key.indexOf(':');String scope=key.substring(0,split);ResourceLocation id=new ResourceLocation(key.substring(split+1));if(scope.equals("item")&&(!ForgeRegistries.ITEMS.containsKey(id)||id.toString().equals("minecraft:air")))throw new IllegalArgumentException("Unknown item "+id);if(scope.equals("block")&&!ForgeRegistries.BLOCKS.containsKey(id))throw new IllegalArgumentException("Unknown block "+id);if(scope.equals("entity")&&!ForgeRegistries.ENTITY_TYPES.containsKey(id))throw new IllegalArgumentException("Unknown entity "+id);}}
	/**
	 * Block edits may match by tag: each tag name the definitions ask about is tested against this
	 * state.
	 */
	public static Optional<AspectAmounts> block(BlockState state){String id=ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString();return server.resolve("block",id,tag->state.m_204336_(TagKey.m_203882_(Registries.f_256747_,new ResourceLocation(tag)))).map(v->EditorDefinitions.amounts(v,TCAspects.catalog()));}
	/**
	 * Entities match only an exact "entity:" key; no tag lookup is made.
	 */
	public static Optional<AspectAmounts> entity(EntityType<?> type){return server.get("entity:"+ForgeRegistries.ENTITY_TYPES.getKey(type)).map(v->EditorDefinitions.amounts(v,TCAspects.catalog()));}
}
