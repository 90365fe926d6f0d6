/*
 * Orders the aspect catalog for the editor palette and turns key presses into typed amounts. An
 * aspect's tier is its composition depth. It is computed once per catalog by grouping cyclic
 * component references, then cached in a weak, synchronized map so a discarded catalog can be
 * collected. rows sorts, reverses and breaks the catalog into grid rows using these tiers. digit
 * and append build a number from key presses one digit at a time.
 */
package vellenix.aspect.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

public class EditorAspectLayout {
    private static final Map<AspectCatalog,Map<String,Integer>> TIERS=Collections.synchronizedMap(new WeakHashMap<>());

    public static int tier(Aspect a,AspectCatalog catalog){
        // The aspect must belong to the catalog, because its tier is unboxed straight from the
        // cached map.
        return TIERS.computeIfAbsent(catalog,c->new TierIndex(c).calculate()).get(a.tag());
    }

    // Groups mutually dependent aspects (strongly connected components) and assigns each group its composition depth.
    private static final class TierIndex {
        private final AspectCatalog catalog;
        private final Map<String,Integer> indices=new HashMap<>();
        private final Map<String,Integer> low=new HashMap<>();
        private final Map<String,Integer> groups=new HashMap<>();
        private final List<List<Aspect>> members=new ArrayList<>();
        private final Deque<Aspect> stack=new ArrayDeque<>();
        private final Set<String> active=new HashSet<>();
        private final Map<Integer,Integer> depths=new HashMap<>();

        TierIndex(AspectCatalog catalog){this.catalog=catalog;}

        Map<String,Integer> calculate(){
            for(Aspect a:catalog.all())if(!indices.containsKey(a.tag()))visit(a);
            Map<String,Integer> result=new HashMap<>();
            for(Aspect a:catalog.all())result.put(a.tag(),depth(groups.get(a.tag())));
            return Map.copyOf(result);
        }

        private void visit(Aspect a){
            String tag=a.tag();
            int index=indices.size();
            indices.put(tag,index);
            low.put(tag,index);
            stack.push(a);
            active.add(tag);
            for(String component:a.components()){
                Aspect child=catalog.require(component);
                String key=child.tag();
                if(!indices.containsKey(key)){
                    visit(child);
                    low.put(tag,Math.min(low.get(tag),low.get(key)));
                }else if(active.contains(key))low.put(tag,Math.min(low.get(tag),indices.get(key)));
            }
            // When the low-link still equals the aspect's own index, the aspect is the root of a
            // group. Everything above it on the stack belongs to that group.
            if(low.get(tag).equals(indices.get(tag))){
                List<Aspect> group=new ArrayList<>();
                Aspect child;
                do{
                    child=stack.pop();
                    active.remove(child.tag());
                    groups.put(child.tag(),members.size());
                    group.add(child);
                }while(!child.tag().equals(tag));
                members.add(group);
            }
        }

        private int depth(int group){
            if(depths.containsKey(group))return depths.get(group);
            // Example: primal A and B get tier 0. C, made of A and B, gets max(1, 1+0)=1. D, made
            // of C and A, gets max(1, 1+1, 1+0)=2. A cycle of non-primal aspects shares one group
            // and one tier.
            int result=members.get(group).stream().allMatch(Aspect::isPrimal)?0:1;
            for(Aspect a:members.get(group))for(String component:a.components()){
                int child=groups.get(catalog.require(component).tag());
                // Components inside the same group are skipped, which keeps the recursion from
                // looping on a cycle.
                if(child!=group)result=Math.max(result,1+depth(child));
            }
            depths.put(group,result);return result;
        }
    }

    public static List<List<Aspect>> rows(AspectCatalog catalog,int mode,int columns){
        if(columns<1||mode<0||mode>5)throw new IllegalArgumentException();
        List<Aspect> all=new ArrayList<>(catalog.all());
        // Modes 2 to 5 sort by tier, and the stable sort keeps catalog order within a tier. Odd
        // modes reverse the list, and modes 4 and 5 also start a new row whenever the tier
        // changes.
        if(mode>=2)all.sort(Comparator.comparingInt(a->tier(a,catalog)));
        if(mode%2==1)Collections.reverse(all);
        List<List<Aspect>> result=new ArrayList<>();List<Aspect> row=new ArrayList<>();int previous=-1;
        for(Aspect a:all){
            int t=tier(a,catalog);
            // With 10 aspects and 4 columns in mode 0, this gives rows of 4, 4 and 2. The isEmpty
            // test stops a break before the first aspect.
            if(!row.isEmpty()&&(row.size()==columns||mode>=4&&t!=previous)){result.add(List.copyOf(row));row.clear();}
            row.add(a);previous=t;
        }
        if(!row.isEmpty())result.add(List.copyOf(row));
        return result;
    }

    // Number row, keypad and the Z/Q/W/E/A/S/D shortcuts map to digits.
    public static int digit(int key){
        if(key>=GLFW.GLFW_KEY_0&&key<=GLFW.GLFW_KEY_9)return key-GLFW.GLFW_KEY_0;
        if(key>=GLFW.GLFW_KEY_KP_0&&key<=GLFW.GLFW_KEY_KP_9)return key-GLFW.GLFW_KEY_KP_0;
        // Any other key returns -1, meaning it is not a digit.
        return switch(key){
            case GLFW.GLFW_KEY_Z->0;case GLFW.GLFW_KEY_Q->4;case GLFW.GLFW_KEY_W->5;
            case GLFW.GLFW_KEY_E->6;case GLFW.GLFW_KEY_A->7;case GLFW.GLFW_KEY_S->8;
            case GLFW.GLFW_KEY_D->9;default->-1;
        };
    }

    /**
     * Example: 999 then 9 gives 9999, and 1000 then 5 gives 10000.
     */
    public static int append(int value,int digit){return Math.min(EditorDefinitions.MAX_AMOUNT,value*10+digit);}
}
