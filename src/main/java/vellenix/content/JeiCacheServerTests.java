/*
 * Game tests for the browser recipe lookup and client query cache used by the JEI integration.
 * Each runs on the `wand_test_empty` template and ends with `m_177412_` after its assertions. The
 * first compares per-definition dynamic recipe expansion for runic goggles against the combined
 * `dynamicItems` call. The second checks potion prewarming and which stack changes alter a cache
 * key. The third drains an incremental catalog for three stacks and checks which recipe kinds come
 * back.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.compat.jei.ClientQueryCache;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;

@GameTestHolder("thaumcraft") @PrefixGameTestTemplate(false)
public class JeiCacheServerTests {
    @GameTest(template="wand_test_empty",timeoutTicks=200)
    public static void jeiIndexedDynamicRecipesMatchIncrementalCatalog(GameTestHelper t){
        // Starting at `RS.HARDEN` 2 means the dynamic recipes should offer an output at 3, which
        // the first assertion looks for.
        ItemStack goggles=new ItemStack(TCItems.GOGGLES.get());goggles.m_41784_().m_128344_("RS.HARDEN",(byte)2);
        var full=new ArrayList<BrowserRecipe>();var definitions=BrowserRecipes.dynamicDefinitions(t.m_177100_());definitions.forEach(r->full.addAll(BrowserRecipes.dynamicItem(t.m_177100_(),goggles,r)));
        // The identity string joins id, aspect inputs, instability, xp and the output's full saved
        // tag, so comparisons include output NBT.
        Function<BrowserRecipe,String>identity=r->r.id()+r.aspectInputs()+r.instability()+r.xp()+r.output().m_41739_(new CompoundTag());
        t.m_246336_(full.stream().anyMatch(r->r.output().m_150930_(TCItems.GOGGLES.get())&&r.output().m_41784_().m_128445_("RS.HARDEN")==3),"Runic goggles retain their next actual upgrade");
        // List equality is order-sensitive: results expanded definition by definition and
        // concatenated must equal the single call exactly.
        t.m_246336_(full.stream().map(identity).toList().equals(BrowserRecipes.dynamicItems(t.m_177100_(),goggles).stream().map(identity).toList()),"Splitting work must preserve every recipe and output");
        // Only definitions flagged `dynamicCenter` may come back, so the update path never touches
        // static recipes.
        t.m_246336_(definitions.stream().allMatch(InfusionRecipe::dynamicCenter),"No static recipe visits in NBT update path");
        t.m_177412_();
    }

    @GameTest(template="wand_test_empty",timeoutTicks=200)
    public static void jeiCacheEnumeratesPotionVariantsAndReusesStackResults(GameTestHelper t){
        // `keys` collects the key of every stack that `BrowserQueryStacks.enumerate` visits.
        var cache=new ClientQueryCache<CompoundTag,ItemStack,BrowserRecipe>();var keys=new HashSet<CompoundTag>();BrowserQueryStacks.enumerate(stack->keys.add(BrowserQueryStacks.key(stack)));
        // Each registered potion except `Potions.f_43598_`, applied to each of the four base
        // items, must already have its key collected.
        for(var potion:ForgeRegistries.POTIONS.getValues())if(potion!=Potions.f_43598_)for(var base:List.of(Items.f_42589_,Items.f_42736_,Items.f_42739_,Items.f_42738_)){var stack=PotionUtils.m_43549_(new ItemStack(base),potion);t.m_246336_(keys.contains(BrowserQueryStacks.key(stack)),"Every registered potion form is prewarmed");}
        // The sword goes through a full cache round: offered, taken as a pending request by
        // `begin(32)`, then completed with its real lookup result. That result is keyed by the
        // first stack of its first input slot.
        var sword=new ItemStack(Items.f_42388_);var key=BrowserQueryStacks.key(sword);cache.offer(key,sword,false);var first=cache.begin(32);var example=BrowserRecipes.item(sword).orElseThrow();cache.complete(first.id(),List.of(example),result->BrowserQueryStacks.key(result.inputs().get(0).get(0)));
        // After changing damage, count and name the key stays equal. Re-offering then yields no
        // pending values, because that key is already completed.
        sword.m_41721_(50);sword.m_41764_(2);sword.m_41714_(Component.m_237113_("Renamed"));t.m_246336_(key.equals(BrowserQueryStacks.key(sword)),"Count, damage and name do not change aspects");cache.offer(BrowserQueryStacks.key(sword),sword,true);t.m_246336_(cache.begin(32).values().isEmpty(),"Known state never sends another request");
        t.m_246336_(BrowserRecipes.item(sword).orElseThrow().aspectOutputs().equals(example.aspectOutputs()),"Normalized values agree with real resolver");
        // Adding an enchantment gives a new key, so exactly one value becomes pending.
        sword.m_41663_(Enchantments.f_44977_,3);t.m_246336_(!key.equals(BrowserQueryStacks.key(sword)),"New enchantments retain a distinct identity");cache.offer(BrowserQueryStacks.key(sword),sword,true);t.m_246336_(cache.begin(32).values().size()==1,"Only new enchanted stack is queried");
        var healing=PotionUtils.m_43549_(new ItemStack(Items.f_42589_),Potions.f_43623_);var poison=PotionUtils.m_43549_(new ItemStack(Items.f_42589_),Potions.f_43584_);t.m_246336_(!BrowserQueryStacks.key(healing).equals(BrowserQueryStacks.key(poison)),"Potion contents retain separate cache identities");
        // The `aer` tag is written after the key is taken, and the key must not change.
        var wand=TCItems.CASTING_WAND.get();var charged=wand.create(WandParts.Rod.WOOD,WandParts.Cap.IRON,false,true);var wandKey=BrowserQueryStacks.key(charged);charged.m_41784_().m_128405_("aer",3);t.m_246336_(wandKey.equals(BrowserQueryStacks.key(charged)),"Wand charge cannot cause repeated queries");
        VelleNix.LOGGER.info("JEI_CACHE PASS: potion enumeration and stack cache identity");t.m_177412_();
    }

    @GameTest(template="wand_test_empty",timeoutTicks=200)
    public static void jeiIncrementalLookupKeepsDynamicInfusionAndEmptyResults(GameTestHelper t){
        // The player gets a random UUID on each run. The sword carries one enchantment at level 1.
        var player=new FakePlayer(t.m_177100_(),new GameProfile(UUID.randomUUID(),"JeiCache"));var enchanted=new ItemStack(Items.f_42388_);enchanted.m_41663_(Enchantments.f_44977_,1);
        // Picks the first registered item other than `Items.f_41852_` whose lookup has no aspect
        // outputs. `orElseThrow` fails the test if none exists.
        var empty=ForgeRegistries.ITEMS.getValues().stream().filter(item->item!=Items.f_41852_).map(ItemStack::new).filter(stack->BrowserRecipes.item(stack).orElseThrow().aspectOutputs().isEmpty()).findFirst().orElseThrow();
        var goggles=ForgeRegistries.ITEMS.getValues().stream().filter(RunicGear.class::isInstance).findFirst().map(ItemStack::new).orElseThrow();goggles.m_41784_().m_128344_("RS.HARDEN",(byte)1);
        // The catalog is drained in batches, passing 32 and 2_000_000L each time, until `done()`
        // is true.
        var catalog=BrowserRecipes.items(player,List.of(enchanted,empty,goggles));var results=new ArrayList<BrowserRecipe>();while(!catalog.done())results.addAll(catalog.drain(32,2_000_000L));
        // Exactly three `item_aspects` results are expected, one per input stack, including the
        // one with no aspects.
        t.m_246336_(results.stream().filter(r->r.kind().equals("item_aspects")).count()==3,"All stacks have query results including empty aspects");
        t.m_246336_(results.stream().anyMatch(r->r.kind().equals("item_aspects")&&r.aspectOutputs().isEmpty()),"No-aspect result remains cacheable");
        t.m_246336_(results.stream().anyMatch(r->r.kind().equals("infusion")&&r.dynamic()),"Incremental new state retains dynamic infusion recipes");
        // Any `arcane` or `crucible` result would mean the local query rebuilt the global catalog.
        t.m_246336_(results.stream().noneMatch(r->r.kind().equals("arcane")||r.kind().equals("crucible")),"Local query never rebuilds global catalog");
        VelleNix.LOGGER.info("JEI_CACHE PASS: incremental infusion and empty results");t.m_177412_();
    }
}
