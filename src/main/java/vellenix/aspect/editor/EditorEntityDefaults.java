/*
 * Builds preview aspect amounts for an entity id in the editor. It uses every entity aspect rule
 * and the contributions decoded with the exists predicate. preview resolves a fixed default set of
 * entity facts. When that yields nothing, it falls back to the amounts of the first rule naming
 * the id.
 */
package vellenix.aspect.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.entity.EntityAspectContributions;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityFacts;
import vellenix.aspect.sync.AspectDataSet;

public class EditorEntityDefaults {
    private final EntityAspectResolver resolver;
    private final AspectCatalog catalog;

    public EditorEntityDefaults(AspectDataSet files, AspectCatalog catalog, Predicate<String> exists) {
        this.catalog=catalog;
        List<EntityAspectRule> rules=new ArrayList<>();
        files.directory("entity_aspects").values().forEach(json->rules.addAll(EntityAspectJson.decode(json)));
        List<EntityAspectContributions.Entry> contributions=new ArrayList<>();
        files.directory("entity_aspect_contributions").values().forEach(json->contributions.addAll(EntityAspectContributions.decode(json.getAsJsonObject(),exists)));
        resolver=new EntityAspectResolver(rules,catalog,new EntityAspectContributions(contributions,catalog));
    }

    public Optional<AspectAmounts> preview(String id){
        // The player id is answered directly with 4 humanus and never reaches the resolver.
        if(id.equals("minecraft:player")) return Optional.of(new AspectAmounts().add(catalog.require("humanus"),4));
        EntityFacts facts=new EntityFacts(id,null,false,false,false,false,true,0,"WOOD");
        Optional<EntityAspectResolver.Result> result=resolver.resolve(facts);
        if(result.isPresent()) return result.map(EntityAspectResolver.Result::aspects);
        // Empty when neither the resolver nor any rule matches the id.
        return resolver.rules().stream().filter(r->r.entity().equals(id)).findFirst().map(r->r.amounts(catalog));
    }
}
