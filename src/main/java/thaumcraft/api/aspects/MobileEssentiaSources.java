/*
 * Collects essentia sources carried by entities from registered providers. find asks each provider
 * in id order, keeps only the sources inside the box and returns an unmodifiable list.
 */
package thaumcraft.api.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.content.EssentiaSource;

/** Registry of essentia sources carried by entities. */
public class MobileEssentiaSources
{
    /**
     * Both fields are checked on construction, so a provider cannot return a null position or
     * source.
     */
    public record Located(Vec3 position, EssentiaSource source){public Located{Objects.requireNonNull(position);Objects.requireNonNull(source);}}
    @FunctionalInterface public interface Provider{Collection<Located>find(Level level,AABB bounds);}
    private static final Map<ResourceLocation,Provider> PROVIDERS=new TreeMap<>();
    /**
     * A null id or provider throws NullPointerException, and a repeated id throws and keeps the
     * first provider.
     */
    public static synchronized void register(ResourceLocation id,Provider p){if(PROVIDERS.putIfAbsent(Objects.requireNonNull(id),Objects.requireNonNull(p))!=null)throw new IllegalArgumentException("Duplicate moving essentia provider "+id);}
    /** Returns the provided sources whose position lies inside the query box. */
    public static List<Located> find(Level level,AABB bounds){ArrayList<Located>out=new ArrayList<>();for(var p:PROVIDERS.values())for(Located l:p.find(level,bounds))if(bounds.m_82390_(l.position()))out.add(l);return List.copyOf(out);} private MobileEssentiaSources(){}
}
