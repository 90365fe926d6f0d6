/*
 * Server reply that maps focus keys to stacks, tagged with the id of the request it answers. The
 * map is copied into a LinkedHashMap and made unmodifiable, and decode also builds a
 * LinkedHashMap, so entry order survives the trip. Keys are limited to 128 characters on both
 * sides.
 */
package vellenix.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public record FocusListReply(int request,Map<String,ItemStack>foci){public FocusListReply{foci=Collections.unmodifiableMap(new LinkedHashMap<>(foci));}
 public void encode(FriendlyByteBuf b){b.m_130130_(request);b.m_236831_(foci,(f,k)->f.m_130072_(k,128),FriendlyByteBuf::m_130055_);}
 public static FocusListReply decode(FriendlyByteBuf b){return new FocusListReply(b.m_130242_(),b.<String,ItemStack,LinkedHashMap<String,ItemStack>>m_236841_(LinkedHashMap::new,f->f.m_130136_(128),FriendlyByteBuf::m_130267_));}
}
