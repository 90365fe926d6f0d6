/*
 * Wearable curio item that stores primal vis in its own NBT tag and feeds it to the wearer's
 * main-hand casting wand, then refills itself from a nearby relay. addVis and consumeVis edit a
 * copy of the tag and write it back only when executing, so simulations leave the stack untouched.
 * Stored amounts are hundredths of the displayed vis. The greater variant holds ten times as much
 * and, unlike the lesser one, can only be equipped once the wearer knows the VISAMULET research.
 */
package vellenix.content;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientKnowledge;
import vellenix.research.KnowledgeSavedData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Worn vis battery for the wearer's main-hand wand.  Transfers once per five
 * ticks, iterates primals in catalog order, and never charges offhand wands.
 */
public class VisAmuletItem extends Item
		implements ICurioItem, WandInventory.VisAmulet, RunicGear {
	private final boolean greater;
	public VisAmuletItem(boolean greater){
		super(new Properties().m_41487_(1).m_41497_(greater?Rarity.RARE:Rarity.UNCOMMON));
		this.greater=greater;
	}
	/**
	 * Per-primal capacity in stored units; the tooltip divides by 100, so 2500 shows as 25 and
	 * 25000 as 250.
	 */
	public int capacity(ItemStack stack){return greater?25000:2500;}
	public int vis(ItemStack stack,Aspect aspect){return WandVis.stored(stack.m_41783_(),aspect);}
	/**
	 * Returns what WandVis.add reports, which VisCharging treats as the part not stored, so amount
	 * minus it is what was accepted.
	 */
	public int addVis(ItemStack stack,Aspect aspect,int amount,boolean all,boolean execute){
		CompoundTag tag = stack.m_41782_()?stack.m_41783_().m_6426_():new CompoundTag();
		int left=WandVis.add(tag,aspect,amount,capacity(stack),all,execute);
		if(execute)stack.m_41751_(tag);return left;
	}
	@Override public boolean consumeVis(ItemStack stack,Player player,Map<Aspect,Integer> cost,boolean execute){
		// Refuses on a client-side level, so vis is only ever spent by the server.
		if(player.m_9236_().f_46443_)return false;
		CompoundTag tag=stack.m_41782_()?stack.m_41783_().m_6426_():new CompoundTag();
		boolean ok=WandVis.consume(tag,cost,a->1.0,false,execute);
		if(ok&&execute)stack.m_41751_(tag);return ok;
	}
	@Override public void curioTick(SlotContext ctx,ItemStack stack){
		LivingEntity holder=ctx.entity();
		// Ticks 5, 10 and 15 act; tick 4 returns without touching either stack.
		if(holder.m_9236_().f_46443_||holder.f_19797_%5!=0)return;
		ItemStack held=holder.m_21205_();
		if(held.m_41720_() instanceof CastingWandItem wand)for(Aspect a:TCAspects.catalog().primals()){
			// The request is capped by five, the wand's free room and the amulet's balance; a wand
			// one short of full with an amulet holding 2 gives 1, and negative room is clamped to
			// 0 below.
			int request=Math.min(5,Math.min(wand.capacity(held)-wand.vis(held,a),vis(stack,a)));
			// The first call only simulates to learn what the wand will take; the second commits
			// it, and the amulet is debited by what was actually accepted.
			if((request=wand.receiveVis(held,a,Math.max(0,request),true))>0){
				int actual=wand.receiveVis(held,a,request,false);
				stack.m_41784_().m_128405_(a.tag(),vis(stack,a)-actual);
			}
		}
		// After feeding the wand, refill up to five per primal from a nearby relay.
		if(holder instanceof Player player){VisRelayBlockEntity relay=VisRelayBlockEntity.nearby(player); if(relay!=null)
			for(Aspect a:TCAspects.catalog().primals()){
				// Because this runs after the wand feed, an empty amulet refilled here passes
				// nothing on until the next fifth tick; want never exceeds the remaining room, so
				// a nearly full amulet draws only that room from the relay.
				int want=Math.min(5,capacity(stack)-vis(stack,a));
				int got=want>0?relay.consumeVis(a,want):0;
				if(got>0)addVis(stack,a,got,false,true);
			}
		}
	}
	@Override public boolean canEquip(SlotContext ctx,ItemStack stack){
		// The lesser amulet is never gated; a non-player entity on the server falls through to the
		// final check and is refused.
		if(!greater)return true;
		if(ctx.entity() instanceof ServerPlayer sp)return KnowledgeSavedData.get(sp.m_20194_())
			.snapshot(sp.m_20148_()).map(k->k.researchMarkers().contains("VISAMULET")).orElse(false);
		// Client side checks the synced research knowledge.
		return ctx.entity().m_9236_().f_46443_
			&& ClientKnowledge.snapshot().map(k->k.researchMarkers().contains("VISAMULET")).orElse(false);
	}
	/**
	 * Equipping by use is refused for both variants.
	 */
	@Override public boolean canEquipFromUse(SlotContext ctx,ItemStack stack){return false;}
	@Override public boolean m_6832_(ItemStack a,ItemStack b){return false;}

	@Override public void m_7373_(ItemStack stack,Level level,List<Component> lines,TooltipFlag flags){
		if(!greater)lines.add(Component.m_237115_("item.ItemAmuletVis.text").m_130940_(ChatFormatting.AQUA));
		lines.add(Component.m_237115_("item.capacity.text").m_130946_(" "+capacity(stack)/100).m_130940_(ChatFormatting.GOLD));
		// Per-primal lines are skipped when AspectTooltips.enabled() is true; otherwise each
		// primal present in the tag is shown divided by 100 with trailing zeros dropped, so 250
		// prints as 2.5 and 2500 as 25.
		if(AspectTooltips.enabled())return;
		for(Aspect a:TCAspects.catalog().primals())
			if(stack.m_41782_()&&stack.m_41783_().m_128441_(a.tag()))
				lines.add(Component.m_237113_(" "+a.displayName()).m_130938_(s->s.m_178520_(a.color()))
					.m_7220_(Component.m_237113_(" x "+BigDecimal.valueOf(vis(stack,a),2).stripTrailingZeros().toPlainString()).m_130940_(ChatFormatting.RESET)));
	}
}
