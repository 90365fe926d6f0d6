/*
 * Charges wands and vis amulets from a relay or any source function, one primal at a time. charge
 * simulates how much of up to five each primal can take, asks the source for that much, and
 * commits only what the source returns. It reports whether anything was added. needsCharge probes
 * each primal with a one-unit simulation.
 */
package vellenix.content;

import java.util.function.ToIntBiFunction;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public final class VisCharging {
	public static boolean accepts(ItemStack stack){
		return stack.m_41720_() instanceof CastingWandItem || stack.m_41720_() instanceof VisAmuletItem;
	}
	private static int receive(ItemStack stack,Aspect aspect,int amount,boolean simulate){
		if(stack.m_41720_() instanceof CastingWandItem wand) return wand.receiveVis(stack,aspect,amount,simulate);
		if(stack.m_41720_() instanceof VisAmuletItem amulet)
			return amount - amulet.addVis(stack,aspect,amount,false,!simulate);
		return 0;
	}
	public static boolean needsCharge(ItemStack stack){
		return accepts(stack) && TCAspects.catalog().primals().stream().anyMatch(a->receive(stack,a,1,true)>0);
	}
	public static boolean charge(ItemStack stack,VisRelayBlockEntity source){return charge(stack,source::consumeVis);}
	public static boolean charge(ItemStack stack,ToIntBiFunction<Aspect,Integer> source){
		boolean changed=false;
		for(Aspect aspect:TCAspects.catalog().primals()){
			int possible=receive(stack,aspect,5,true);
			if(possible<=0)continue;
			int received=source.applyAsInt(aspect,possible);
			if(received>0){
				receive(stack,aspect,received,false);changed=true;
			}
		}
		return changed;
	}
	private VisCharging(){}
}
