/*
 * Holds a golem's filter samples as parallel arrays of item stacks and colours, which keep the
 * same length and start as one empty slot. configure resizes both to the slot count given by the
 * golem's core and upgrades, and every change calls the changed callback. Goals query it for
 * matching colours, needed amounts and needed items, and save and load write it to NBT.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GolemFilterInventory {
	/**
	 * Every setter and load keep colours between -1 and 15.
	 */
	private ItemStack[] samples = { ItemStack.f_41583_ };
	private byte[] colors = { -1 };
	private final Runnable changed;

	public GolemFilterInventory( Runnable changed ) {
		this.changed = Objects.requireNonNull( changed );
	}

	public int size() {
		return samples.length;
	}

	/**
	 * Returns a copy, so callers cannot alter the stored sample; an invalid slot gives an empty
	 * stack.
	 */
	public ItemStack sample( int slot ) {
		return valid( slot ) ? samples[slot].m_41777_() : ItemStack.f_41583_;
	}

	public byte color( int slot ) {
		return valid( slot ) ? colors[slot] : -1;
	}

	private boolean valid( int slot ) {
		return slot >= 0 && slot < samples.length;
	}

	public void sample( int slot, ItemStack stack ) {
		if( valid( slot ) ) {
			samples[slot] = stack.m_41777_();
			changed.run();
		}
	}

	public void color( int slot, int color ) {
		if( valid( slot ) && color >= -1 && color <= 15 ) {
			colors[slot] = (byte)color;
			changed.run();
		}
	}

	/**
	 * Wraps within -1 to 15: 15 plus 1 becomes -1, and -1 minus 1 becomes 15. Larger steps jump to
	 * the far end instead of using modulo, so 14 plus 3 becomes -1.
	 */
	public void cycleColor( int slot, int delta ) {
		if( !valid( slot ) )
			return;
		int value = colors[slot] + delta;
		color( slot, value < -1 ? 15 : value > 15 ? -1 : value );
	}

	public void configure( GolemConfiguration configuration ) {
		// Golems without a core, or whose core has no inventory, keep their current slots.
		if( configuration.core() == null || !configuration.core().hasInventory )
			return;
		int size = configuration.core().filterSlots( configuration.upgrades( 2 ) );
		if( size == samples.length )
			return;
		ItemStack[] replacement = new ItemStack[size];
		Arrays.fill( replacement, ItemStack.f_41583_ );
		byte[] replacementColors = new byte[size];
		Arrays.fill( replacementColors, (byte)-1 );
		// Existing slots keep their order. Growing pads with empty stacks and colour -1; shrinking
		// drops the last slots.
		System.arraycopy( samples, 0, replacement, 0, Math.min( size, samples.length ) );
		System.arraycopy( colors, 0, replacementColors, 0, Math.min( size, colors.length ) );
		samples = replacement;
		colors = replacementColors;
		changed.run();
	}

	public boolean isEmpty() {
		return Arrays.stream( samples ).allMatch( ItemStack::m_41619_ );
	}

	public List<Byte> matchingColors( ItemStack stack, GolemConfiguration configuration ) {
		List<Byte> result = new ArrayList<>();
		boolean empty = isEmpty();
		// When every sample is empty, all slots match and their colours are returned, so a default
		// filter gives just -1. A colour may appear more than once.
		for( int i = 0; i < samples.length; i++ )
			if( empty || GolemItemMatching.matches( samples[i], stack, configuration ) )
				result.add( colors[i] );
		return List.copyOf( result );
	}

	public int amountNeeded( ItemStack stack, boolean fuzzy ) {
		int amount = 0;
		for( ItemStack sample : samples ) {
			if( sample.m_41619_() )
				continue;
			// Fuzzy matching accepts the same item with the same damage value, or any item in the
			// same crafting category. Exact matching uses GolemItemMatching with its three flags
			// off. Example: two matching samples of 8 and 4 give 12.
			boolean same = sample.m_41720_() == stack.m_41720_() && sample.m_41773_() == stack.m_41773_();
			if( fuzzy ? same || LegacyCraftingCategories.matches( sample, stack ) : GolemItemMatching.matches( sample, stack, false, false, false ) )
				amount += sample.m_41613_();
		}
		return amount;
	}

	public List<ItemStack> itemsNeeded( boolean fuzzy ) {
		List<ItemStack> result = new ArrayList<>();
		for( ItemStack sample : samples ) {
			if( sample.m_41619_() )
				continue;
			// With fuzzy set, a sample in a crafting category is replaced by one stack of each
			// item in that category's tag.
			Optional<LegacyCraftingCategories.Category> category = fuzzy ? LegacyCraftingCategories.categories().stream().filter( value -> sample.m_204117_( value.tag() ) ).findFirst() : Optional.empty();
			if( category.isPresent() ) {
				var holders = ForgeRegistries.ITEMS.tags().getTag( category.get().tag() );
				holders.forEach( item -> result.add( new ItemStack( item ) ) );
			} else
				result.add( sample.m_41777_() );
		}
		return result;
	}

	public void save( CompoundTag tag ) {
		ListTag list = new ListTag();
		for( int slot = 0; slot < samples.length; slot++ )
			if( !samples[slot].m_41619_() ) {
				// Writes only non-empty slots, each tagged with its slot index as a byte.
				CompoundTag entry = samples[slot].m_41739_( new CompoundTag() );
				entry.m_128344_( "Slot", (byte)slot );
				list.add( entry );
			}
		tag.m_128365_( "Inventory", list );
		tag.m_128382_( "colors", colors );
	}

	public void load( CompoundTag tag, GolemConfiguration configuration ) {
		// Resizes first so the arrays fit the configuration before entries are placed.
		configure( configuration );
		Arrays.fill( samples, ItemStack.f_41583_ );
		Arrays.fill( colors, (byte)-1 );
		for( var value : tag.m_128437_( "Inventory", 10 ) ) {
			CompoundTag entry = (CompoundTag)value;
			// Reads the slot byte as unsigned, so slots up to 255 round-trip; slots beyond the
			// current size are ignored.
			int slot = entry.m_128445_( "Slot" ) & 255;
			if( valid( slot ) )
				samples[slot] = ItemStack.m_41712_( entry );
		}
		byte[] stored = tag.m_128463_( "colors" );
		// Drops stored colours beyond the current size or outside -1 to 15, leaving those slots at
		// -1.
		for( int i = 0; i < Math.min( stored.length, colors.length ); i++ )
			if( stored[i] >= -1 && stored[i] <= 15 )
				colors[i] = stored[i];
		changed.run();
	}
}
