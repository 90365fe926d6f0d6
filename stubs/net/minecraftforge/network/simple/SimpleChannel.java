// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: only what this mod calls, with plain bodies.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Records message registrations and sent messages; there is no real connection.
public class SimpleChannel {
    public record Registration<MSG>(Class<MSG> type, int index, Optional<NetworkDirection> direction, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {}
    public record Sent(PacketDistributor.PacketTarget target, Object message) {}
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Integer, Registration<?>> byIndex = new LinkedHashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();
    private final List<Sent> sent = new ArrayList<>();
    /**
     * Keeps the version and both predicates but never checks them, where Forge compares versions
     * during the connection handshake.
     */
    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) { this.name = name; this.version = version; this.clientAccepted = clientAccepted; this.serverAccepted = serverAccepted; }
    public ResourceLocation getName() { return name; }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id, Optional.empty()); }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(this, type, id, Optional.of(direction)); }
    private synchronized void add(Registration<?> r) {
        if (byIndex.containsKey(r.index())) throw new IllegalArgumentException("Duplicate discriminator " + r.index() + " on " + name);
        byIndex.put(r.index(), r); byType.put(r.type(), r);
    }
    public synchronized Map<Integer, Registration<?>> registrations() { return Collections.unmodifiableMap(new LinkedHashMap<>(byIndex)); }
    /**
     * Copies of what was sent so far, oldest first; Forge's channel keeps no such record.
     */
    public synchronized List<Sent> sentMessages() { return Collections.unmodifiableList(new ArrayList<>(sent)); }
    private synchronized void record(PacketDistributor.PacketTarget target, Object message) {
        if (!byType.containsKey(message.getClass())) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        sent.add(new Sent(target, message));
    }
    @SuppressWarnings("unchecked")
    public synchronized <MSG> int encodeMessage(MSG message, FriendlyByteBuf target) {
        Registration<MSG> r = (Registration<MSG>) byType.get(message.getClass());
        if (r == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        target.writeByte(r.index() & 0xff);
        r.encoder().accept(message, target);
        return r.index();
    }
    /**
     * Only records the target and message, refusing an unregistered type; nothing is encoded or
     * delivered, unlike Forge.
     */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) { record(target, message); }
    public <MSG> void sendToServer(MSG message) { record(PacketDistributor.SERVER.noArg(), message); }
    /**
     * Ignores the context and records the reply with a null target, where Forge sends it back over
     * the context's connection.
     */
    public <MSG> void reply(MSG msgToReply, NetworkEvent.Context context) { record(null, msgToReply); }
    public static final class MessageBuilder<MSG> {
        private final SimpleChannel channel; private final Class<MSG> type; private final int id; private final Optional<NetworkDirection> direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder; private Function<FriendlyByteBuf, MSG> decoder; private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;
        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, Optional<NetworkDirection> direction) { this.channel = channel; this.type = type; this.id = id; this.direction = direction; }
        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) { this.consumer = (m, c) -> { c.get().enqueueWork(() -> handler.accept(m, c)); c.get().setPacketHandled(true); }; return this; }
        public void add() { channel.add(new Registration<>(type, id, direction, encoder, decoder, consumer)); }
    }
}
