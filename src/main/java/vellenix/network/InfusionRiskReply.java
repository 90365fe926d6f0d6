/*
 * Reply describing the infusion risk at a block position, whether the matrix there can repeat, and
 * the required and available aspect amounts. The shorter constructors fill both amount sets with
 * new empty AspectAmounts, and the two-argument form also sets repeat to false. On the wire the
 * risk sits behind a presence flag, so a null risk survives the round trip. Both amount sets
 * travel inside one NBT compound under the keys "required" and "available".
 */
package vellenix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.content.InfusionRisk;

public record InfusionRiskReply(BlockPos pos, InfusionRisk risk, boolean repeat,
    AspectAmounts required, AspectAmounts available) {
  public InfusionRiskReply(BlockPos pos, InfusionRisk risk, boolean repeat) {
    this(pos, risk, repeat, new AspectAmounts(), new AspectAmounts());
  }
  public InfusionRiskReply(BlockPos pos, InfusionRisk risk) {
    this(pos, risk, false, new AspectAmounts(), new AspectAmounts());
  }

  public void encode(FriendlyByteBuf buf) {
    // The flag before the three risk ints lets decode rebuild a null risk. Decode must read pos,
    // then repeat, then this flag, in exactly this order.
    buf.m_130064_(pos); buf.writeBoolean(repeat); buf.writeBoolean(risk != null); if (risk != null) {
      buf.writeInt(risk.recipe()); buf.writeInt(risk.environment()); buf.writeInt(risk.actual());
    }
    CompoundTag data = new CompoundTag(); AspectNbt.write(data, "required", required); AspectNbt.write(data, "available", available);
    buf.m_130079_(data);
  }

  public static InfusionRiskReply decode(FriendlyByteBuf buf) {
    BlockPos pos = buf.m_130135_(); boolean repeat = buf.readBoolean();
    InfusionRisk risk = buf.readBoolean() ? new InfusionRisk(buf.readInt(), buf.readInt(), buf.readInt()) : null;
    // A null compound is replaced with an empty one, so the two reads below never receive null.
    CompoundTag data = buf.m_130260_(); if (data == null) data = new CompoundTag();
    // Both amount sets are read against TCAspects.catalog(), and only their amounts are kept.
    return new InfusionRiskReply(pos, risk, repeat, AspectNbt.read(data, "required", TCAspects.catalog()).amounts(), AspectNbt.read(data, "available", TCAspects.catalog()).amounts());
  }
}
