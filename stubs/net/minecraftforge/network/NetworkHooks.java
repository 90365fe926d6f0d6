// Stand-in for Forge's net.minecraftforge.network.NetworkHooks: only what this mod calls, with plain bodies.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /**
     * Null here; Forge builds a spawn packet.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) { player.m_5893_(containerSupplier); }
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) { player.m_5893_(containerSupplier); }
    /**
     * Ignores the writer; Forge sends its data to the client menu.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) { player.m_5893_(containerSupplier); }
}
