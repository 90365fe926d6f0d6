/*
 * An item that stores aspect amounts and gives a display tint. of builds a stack holding 2 of one
 * aspect. A stack with stored aspects is tinted with the first aspect's color. An empty stack
 * cycles through the catalog's colors over time.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class WispEssenceItem extends Item implements StoredAspectItem
{
    public WispEssenceItem()
    {
        super( new Properties() );
    }

    public ItemStack of( Aspect aspect )
    {
        ItemStack stack = new ItemStack( this );
        setStoredAspects( stack, new AspectAmounts().add( aspect, 2 ) );
        return stack;
    }

    public int tint( ItemStack stack )
    {
        AspectAmounts stored = storedAspects( stack );

        // Only the first stored aspect sets the color, even when several are stored.
        if  ( !stored.isEmpty() )
            return stored.aspects().get( 0 ).color();

        List<Aspect> aspects = TCAspects.catalog().all();

        if  ( aspects.isEmpty() )
            return 0xFFFFFF;

        // The index advances every 500 ms; at 1234 ms with 5 aspects, 1234 / 500 = 2, so index 2
        // is used.
        long slot = Math.floorMod( System.currentTimeMillis() / 500L, aspects.size() );
        return aspects.get( (int) slot ).color();
    }
}
