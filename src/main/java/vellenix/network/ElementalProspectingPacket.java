/*
 * Sends prospecting marks for one dimension around a center position. Each mark is written as
 * three single-byte coordinates and a value, and decode rejects both an out-of-range count and any
 * trailing bytes.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.ElementalProspecting;

public record ElementalProspectingPacket(ResourceLocation dimension,BlockPos center,List<ElementalProspecting.Mark>marks){
 /**
  * The marks are copied and then capped at 4913, the same limit decode checks before reading.
  */
 public ElementalProspectingPacket{center=center.m_7949_();marks=List.copyOf(marks); if(marks.size()>4913)throw new IllegalArgumentException("Oversized prospecting cube");}
 /**
  * writeByte keeps only the low eight bits and readByte sign-extends, so each coordinate
  * round-trips only within -128 to 127.
  */
 public void encode(FriendlyByteBuf b){b.m_130085_(dimension);b.m_130064_(center);b.m_130130_(marks.size());for(var m:marks){b.writeByte(m.x());b.writeByte(m.y());b.writeByte(m.z());b.m_130130_(m.value());}}
 public static ElementalProspectingPacket decode(FriendlyByteBuf b){var d=b.m_130281_();var c=b.m_130135_();int n=b.m_130242_();if(n<0||n>4913)throw new IllegalArgumentException("Invalid prospecting cube size");ArrayList<ElementalProspecting.Mark>m=new ArrayList<>(); for(int i=0;i<n;i++)m.add(new ElementalProspecting.Mark(b.readByte(),b.readByte(),b.readByte(),b.m_130242_()));if(b.isReadable())throw new IllegalArgumentException("Trailing prospecting data");return new ElementalProspectingPacket(d,c,m);} }
