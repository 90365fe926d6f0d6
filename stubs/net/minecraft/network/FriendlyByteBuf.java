// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only what this mod calls, with plain bodies.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf extends io.netty.buffer.DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf parent) { super(parent); }
    public static <T> IntFunction<T> m_182695_(IntFunction<T> reader, int limit) { return n -> { if (n > limit) throw new IllegalArgumentException("Value " + n + " is larger than limit " + limit); return reader.apply(n); }; }
    public FriendlyByteBuf m_130130_(int value) { while ((value & -128) != 0) { writeByte(value & 127 | 128); value >>>= 7; } writeByte(value); return this; }
    public int m_130242_() { int result = 0, shift = 0; byte b; do { b = readByte(); result |= (b & 127) << shift; shift += 7; if (shift > 35) throw new RuntimeException("VarInt too big"); } while ((b & 128) == 128); return result; }
    public FriendlyByteBuf m_130103_(long value) { while ((value & -128L) != 0L) { writeByte((int) (value & 127L) | 128); value >>>= 7; } writeByte((int) value); return this; }
    public long m_130258_() { long result = 0L; int shift = 0; byte b; do { b = readByte(); result |= (long) (b & 127) << shift; shift += 7; if (shift > 70) throw new RuntimeException("VarLong too big"); } while ((b & 128) == 128); return result; }
    /**
     * Throws IllegalArgumentException; Minecraft throws netty's EncoderException here, and
     * DecoderException for the length checks in the string and byte-array readers.
     */
    public FriendlyByteBuf m_130072_(String s, int maxLength) { if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")"); byte[] bytes = s.getBytes(StandardCharsets.UTF_8); m_130130_(bytes.length); writeBytes(bytes); return this; }
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    public String m_130136_(int maxLength) { int len = m_130242_(); if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")"); if (len < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!"); String s = toString(readerIndex(), len, StandardCharsets.UTF_8); readerIndex(readerIndex() + len); if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")"); return s; }
    public String m_130277_() { return m_130136_(32767); }
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }
    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf m_130064_(BlockPos pos) { writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130087_(byte[] bytes) { m_130130_(bytes.length); writeBytes(bytes); return this; }
    public byte[] m_130101_(int maxSize) { int len = m_130242_(); if (len > maxSize) throw new IllegalArgumentException("ByteArray with size " + len + " is bigger than allowed " + maxSize); byte[] b = new byte[len]; readBytes(b); return b; }
    public FriendlyByteBuf m_130079_(CompoundTag tag) { if (tag == null) { writeByte(0); return this; } try { NbtIo.m_128941_(tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } return this; }
    /**
     * Reads with no byte quota; Minecraft caps an NBT read this way at 2097152 bytes and wraps
     * IOException in EncoderException, not UncheckedIOException.
     */
    public CompoundTag m_130260_() { int start = readerIndex(); if (readByte() == 0) return null; readerIndex(start); try { return NbtIo.m_128928_(new ByteBufInputStream(this)); } catch (IOException e) { throw new java.io.UncheckedIOException(e); } }
    /**
     * Names the item by its registry id string; Minecraft writes the item's numeric registry id as
     * a VarInt, so these bytes are not what the game sends.
     */
    public FriendlyByteBuf m_130055_(ItemStack stack) { if (stack.m_41619_()) { writeBoolean(false); return this; } writeBoolean(true); ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()); m_130070_(id == null ? "minecraft:air" : id.toString()); writeByte(stack.m_41613_()); m_130079_(stack.m_41783_()); return this; }
    public ItemStack m_130267_() { if (!readBoolean()) return ItemStack.f_41583_; Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(m_130281_()); int count = readByte(); ItemStack stack = new ItemStack(item, count); stack.m_41751_(m_130260_()); return stack; }
    /**
     * Sends only the plain text from getString, and the reader rebuilds a literal, so styling and
     * translation keys are lost; Minecraft sends the component as JSON.
     */
    public FriendlyByteBuf m_130083_(Component c) { return m_130072_(c.getString(), 262144); }
    public Component m_130238_() { return Component.m_237113_(m_130136_(262144)); }
    public <T> void m_236828_(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) { m_130130_(values.size()); for (T v : values) writer.accept(this, v); }
    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) { int n = m_130242_(); C c = factory.apply(n); for (int i = 0; i < n; i++) c.add(reader.apply(this)); return c; }
    public <K, V> void m_236831_(Map<K, V> map, BiConsumer<FriendlyByteBuf, K> keyWriter, BiConsumer<FriendlyByteBuf, V> valueWriter) { m_130130_(map.size()); map.forEach((k, v) -> { keyWriter.accept(this, k); valueWriter.accept(this, v); }); }
    public <K, V, M extends Map<K, V>> M m_236841_(IntFunction<M> factory, Function<FriendlyByteBuf, K> keyReader, Function<FriendlyByteBuf, V> valueReader) { int n = m_130242_(); M m = factory.apply(n); for (int i = 0; i < n; i++) m.put(keyReader.apply(this), valueReader.apply(this)); return m; }
    @Override public FriendlyByteBuf writeBoolean(boolean v) { super.writeBoolean(v); return this; }
    @Override public ByteBuf writeByte(int v) { return super.writeByte(v); }
    @Override public FriendlyByteBuf writeShort(int v) { super.writeShort(v); return this; }
    @Override public FriendlyByteBuf writeInt(int v) { super.writeInt(v); return this; }
    @Override public FriendlyByteBuf writeLong(long v) { super.writeLong(v); return this; }
    @Override public FriendlyByteBuf writeFloat(float v) { super.writeFloat(v); return this; }
    @Override public FriendlyByteBuf writeDouble(double v) { super.writeDouble(v); return this; }
    @Override public FriendlyByteBuf writeBytes(byte[] v) { super.writeBytes(v); return this; }
}
