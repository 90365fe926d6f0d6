/*
 * An item that spawns a golem of its fixed material and rebuilds the golem's setup from the
 * stack's tag. Block use and placeMoving both create the entity, position it, pass it through
 * restore, add it to the level and, unless the player can build instantly, use up one item. The
 * tooltip reads the same tag keys that restore uses: core, advanced, upgrades, markers and deco.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.golems.GolemAnchor;

public class GolemPlacerItem extends Item {
    /**
     * entityType is a supplier, so the entity type is looked up each time a golem is placed.
     */
    private final GolemMaterial material;private final Supplier<EntityType<GolemEntity>> entityType;
    public GolemPlacerItem(Properties p,GolemMaterial material,Supplier<EntityType<GolemEntity>> type){super(p.m_41487_(1));this.material=material;entityType=type;}
    public GolemMaterial material(){return material;}
    /**
     * Returns with no extra lines when the stack has no tag. Upgrade bytes below zero are skipped.
     * The marker count is the size of the markers list of compounds. Each of the seven letters in
     * "HGBFRVP" that appears in deco adds the decoration with that index; for example, deco "GR"
     * lists decorations 1 and 4.
     */
    @Override public void m_7373_(ItemStack stack,net.minecraft.world.level.Level level,List<Component>tip,TooltipFlag flag){if(!stack.m_41782_())return;CompoundTag t=stack.m_41783_();if(t.m_128441_("core"))tip.add(Component.m_237115_("item.ItemGolemCore.name").m_130946_(": ").m_7220_(Component.m_237115_("item.ItemGolemCore."+t.m_128445_("core")+".name").m_130940_(ChatFormatting.GOLD)));if(t.m_128441_("advanced"))tip.add(Component.m_237115_("tc.adv"));if(t.m_128441_("upgrades")){MutableComponent up=Component.m_237119_().m_130940_(ChatFormatting.BLUE);for(byte b:t.m_128463_("upgrades")) if(b>=0)up.m_7220_(Component.m_237115_("item.ItemGolemUpgrade."+b+".name")).m_130946_(" ");tip.add(up);}if(t.m_128441_("markers"))tip.add(Component.m_237113_(t.m_128437_("markers",10).size()+" ").m_7220_(Component.m_237115_("tc.markedloc")).m_130940_(ChatFormatting.DARK_PURPLE));if(t.m_128441_("deco")){MutableComponent d=Component.m_237119_().m_130940_(ChatFormatting.DARK_GREEN);for(int i=0;i<7;i++)if(t.m_128461_("deco").indexOf("HGBFRVP".charAt(i))>=0)d.m_7220_(Component.m_237115_("item.ItemGolemDecoration."+i+".name")).m_130946_(" ");tip.add(d);}}
    /**
     * Sneak bypass lets a sneaking player's click reach the block, and onItemUseFirst returns PASS
     * when the player is sneaking.
     */
    @Override public boolean doesSneakBypassUse(ItemStack s,net.minecraft.world.level.LevelReader l,BlockPos p,Player pl){return true;}
    /**
     * The golem goes on the block next to the clicked face, with a random yaw. It is raised by
     * half a block on the top face of one block type, or on any face of a second type. On the
     * server SUCCESS is returned even when no golem was created or added, but the stack shrinks
     * only after the entity is added.
     */
    @Override public InteractionResult onItemUseFirst(ItemStack stack,UseOnContext ctx){Player p=ctx.m_43723_();Level level=ctx.m_43725_();if(p==null||p.m_6144_()||level.f_46443_)return InteractionResult.PASS;BlockPos at=ctx.m_8083_();Direction face=ctx.m_43719_();BlockPos place=at.m_121945_(face);BlockState state=level.m_8055_(at);double up=face==Direction.UP&&state.m_60713_(Blocks.f_50132_)||state.m_60713_(Blocks.f_50198_)?.5:0;GolemEntity g=entityType.get().m_20615_(level);if(g!=null){g.m_7678_(place.m_123341_()+.5,place.m_123342_()+up,place.m_123343_()+.5,level.f_46441_.m_188501_()*360,0);restore(g,stack,material,BlockPos.m_274446_(g.m_20182_()),face,p.m_36316_().getName());if(level.m_7967_(g)){g.m_8032_();if(!p.m_150110_().f_35937_)stack.m_41774_(1);}}return InteractionResult.SUCCESS;}
    /**
     * GolemType always comes from expected, never from the stack. A missing core is left out,
     * missing upgrades become an empty byte array, and deco becomes Decoration. The four addon
     * keys are copied only when present. The golem is restricted to 32 blocks around home. Stored
     * inventory filters are wrapped under "Inventory" before loading. Health is set after
     * refreshConfiguration so it uses the refreshed maximum.
     */
    public static void restore(GolemEntity g,ItemStack stack,GolemMaterial expected,BlockPos home,Direction side,String owner){CompoundTag source=stack.m_41782_()?stack.m_41783_():new CompoundTag();CompoundTag data=new CompoundTag();data.m_128344_("GolemType",(byte)expected.ordinal());data.m_128379_("advanced",source.m_128441_("advanced"));if(source.m_128441_("core"))data.m_128344_("Core",source.m_128445_("core"));data.m_128382_("upgrades",source.m_128463_("upgrades"));data.m_128359_("Decoration",source.m_128461_("deco"));for(String name:List.of("AddonMaterial","AddonTask","BlockAppearance","AddonData"))if(source.m_128441_(name))data.m_128365_(name,source.m_128423_(name).m_6426_());GolemConfiguration c=GolemConfiguration.load(data);g.state().configure(c);g.state().home(home,side);g.state().owner(owner);g.m_21446_(home,32);g.markers().load(source.m_128437_("markers",10));CompoundTag filters=new CompoundTag();filters.m_128365_("Inventory",source.m_128437_("Inventory",10).m_6426_());g.filters().load(filters,c);g.refreshConfiguration();g.m_21153_(g.m_21233_());if(stack.m_41788_())g.m_6593_(stack.m_41786_());}
    /**
     * On the client this returns true without spawning anything. The golem is placed 0.8 blocks
     * out from the hit point along the face normal and faces the player's yaw. Home is the hit
     * block stepped out by one along side. If adding the entity fails this returns false and keeps
     * the stack.
     */
    public boolean placeMoving(ItemStack stack,Player player,GolemAnchor anchor,Vec3 hit,Direction side){if(player.m_9236_().f_46443_)return true;GolemEntity golem=entityType.get().m_20615_(player.m_9236_());if(golem==null)return false;Vec3 entityPos=hit.m_82549_(Vec3.m_82528_(side.m_122436_()).m_82490_(.8));golem.m_7678_(entityPos.f_82479_,entityPos.f_82480_,entityPos.f_82481_,player.m_146908_(),0);restore(golem,stack,material,BlockPos.m_274446_(hit).m_121945_(side),side,player.m_36316_().getName());golem.state().homeAnchor(anchor);if(!player.m_9236_().m_7967_(golem))return false;golem.m_8032_();if(!player.m_150110_().f_35937_)stack.m_41774_(1);return true;}
}
