/*
 * Declares the mod's single Forge SimpleChannel and, during common setup, binds each message class
 * to a fixed numeric ID, a direction, its encode/decode pair and a main-thread handler.
 * Client-bound messages are forwarded to client-only receivers through DistExecutor. Server-bound
 * ones are handed the sending ServerPlayer, mostly through the message's own handle method. setup
 * must run before any message is sent, because the channel cannot encode a class it has not
 * registered. The send overloads then route a fixed set of client-bound messages to one player
 * over the same channel.
 */
package vellenix.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import vellenix.aspect.editor.AspectEditorServer;
import vellenix.client.AspectEditorScreen;
import vellenix.client.ClientAddonDefinitions;
import vellenix.client.ClientBookSession;
import vellenix.client.ClientBrowserRecipes;
import vellenix.client.ClientFocusEffects;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.client.ClientLens;
import vellenix.client.ClientResearchFeedback;
import vellenix.client.ClientRunicShield;
import vellenix.client.ClientScanEffects;
import vellenix.client.ClientScanFeedback;
import vellenix.client.ElementalPickScan;
import vellenix.client.FocusRadialScreen;
import vellenix.client.InfusionIntakeEffects;
import vellenix.client.InfusionRiskOverlay;
import vellenix.client.InventoryAspectOverlay;
import vellenix.client.InventoryScanHover;
import vellenix.client.LegacyAddonEffects;
import vellenix.client.RunicHitEffects;
import vellenix.content.HoverFlight;

public class TCNetwork {

    /**
     * Version string exchanged when a connection is made, and both sides must match it exactly.
     * Change it whenever an ID, a direction or a payload layout below changes; otherwise two peers
     * reporting the same string would read each other's bytes as the wrong message.
     */
    private static final String PROTOCOL = "44";
    /**
     * Channel named thaumcraft:main. The supplier advertises PROTOCOL, and the client and server
     * predicates accept only a string equal to it, so a peer reporting any other value, including
     * one that lacks this channel, fails the check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.parse("thaumcraft:main"), () -> PROTOCOL,
            v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));

    /**
     * Private, so the class cannot be instantiated from outside and is reached only through its
     * static members.
     */
    private TCNetwork() {
    }

    /**
     * Takes the common setup event only to queue the registrations; nothing else from the event is
     * read.
     */
    public static void setup(FMLCommonSetupEvent event) {
        // enqueueWork defers the block to the main thread after parallel mod setup, so every
        // registration happens in one sequential pass rather than on a worker thread.
        event.enqueueWork(() -> {
            // ID 0. This pattern is shared by each client-bound entry: the encoder writes on the
            // server, the decoder rebuilds the message on the client, and consumerMainThread runs
            // the handler on the client's main thread. The nested supplier given to
            // unsafeRunWhenOn means the client classes are referenced only when the side is
            // CLIENT. This entry passes only msg.frame() and the connection to ClientKnowledge,
            // not the whole packet.
            CHANNEL.messageBuilder(KnowledgePacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(KnowledgePacket::encode).decoder(KnowledgePacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientKnowledge.receive(msg.frame(), ctx.get().getNetworkManager())))
                    .add();
            // ID 1 passes the whole scan feedback message, together with the connection it arrived
            // on, to ClientScanFeedback.
            CHANNEL.messageBuilder(ScanFeedbackPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(ScanFeedbackPacket::encode).decoder(ScanFeedbackPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientScanFeedback.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 2 goes to ClientLens, and ID 3 below goes to ClientScanEffects, both with the
            // connection.
            CHANNEL.messageBuilder(LensPacket.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(LensPacket::encode).decoder(LensPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientLens.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(ScanEffectPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(ScanEffectPacket::encode).decoder(ScanEffectPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientScanEffects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 4 uses the same ClientScanFeedback receiver class as ID 1 but enters through
            // receiveClue.
            CHANNEL.messageBuilder(CluePacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(CluePacket::encode).decoder(CluePacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientScanFeedback.receiveClue(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 5 goes to ClientResearchFeedback.receive; warp changes at ID 10 reach the same
            // class through receiveWarp.
            CHANNEL.messageBuilder(ResearchCompletionPacket.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(ResearchCompletionPacket::encode).decoder(ResearchCompletionPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientResearchFeedback.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 6 is the first server-bound entry. For these entries, getSender() supplies the
            // player who sent the packet, and handle runs on the server thread, so it can touch
            // world state directly. A handler must still cope with a null sender, as
            // WandAreaPacket.handle does.
            CHANNEL.messageBuilder(ResearchTableActionPacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(ResearchTableActionPacket::encode).decoder(ResearchTableActionPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(BookActionPacket.class, 7, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(BookActionPacket::encode).decoder(BookActionPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // IDs 8 and 9 both land in ClientBookSession: open handles BookOpenPacket and receive
            // handles BookResultPacket, while ID 7 above carries book actions the other way.
            CHANNEL.messageBuilder(BookOpenPacket.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(BookOpenPacket::encode).decoder(BookOpenPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientBookSession.open(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(BookResultPacket.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(BookResultPacket::encode).decoder(BookResultPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientBookSession.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(WarpGainPacket.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(WarpGainPacket::encode).decoder(WarpGainPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientResearchFeedback.receiveWarp(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 11 carries focus changes up to the server; ID 12 carries focus effects down to
            // ClientFocusEffects.
            CHANNEL.messageBuilder(FocusChangePacket.class, 11, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(FocusChangePacket::encode).decoder(FocusChangePacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(FocusEffectPacket.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(FocusEffectPacket::encode).decoder(FocusEffectPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientFocusEffects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 13 is WandAreaPacket, whose handle checks the sender before touching the held
            // item.
            CHANNEL.messageBuilder(WandAreaPacket.class, 13, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(WandAreaPacket::encode).decoder(WandAreaPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // IDs 14 and 15 split runic shield traffic: charge updates go to ClientRunicShield and
            // hits go to RunicHitEffects.
            CHANNEL.messageBuilder(RunicChargePacket.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(RunicChargePacket::encode).decoder(RunicChargePacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientRunicShield.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(RunicHitPacket.class, 15, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(RunicHitPacket::encode).decoder(RunicHitPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> RunicHitEffects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 16 feeds InfusionIntakeEffects.
            CHANNEL.messageBuilder(EssentiaSourcePacket.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(EssentiaSourcePacket::encode).decoder(EssentiaSourcePacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> InfusionIntakeEffects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // ID 17 does not read the decoded message; only the sender reaches
            // HoverFlight.request.
            CHANNEL.messageBuilder(HoverTogglePacket.class, 17, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(HoverTogglePacket::encode).decoder(HoverTogglePacket::decode)
                    .consumerMainThread((msg, ctx) -> HoverFlight.request(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(GolemBellResetPacket.class, 18, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(GolemBellResetPacket::encode).decoder(GolemBellResetPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // IDs 19 and 20 go in opposite directions: the request is handled on the server, and
            // the reply is given to InventoryAspectOverlay on the client.
            CHANNEL.messageBuilder(InventoryAspectsRequest.class, 19, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(InventoryAspectsRequest::encode).decoder(InventoryAspectsRequest::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(InventoryAspectsReply.class, 20, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(InventoryAspectsReply::encode).decoder(InventoryAspectsReply::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> InventoryAspectOverlay.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(ElementalProspectingPacket.class, 21, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(ElementalProspectingPacket::encode).decoder(ElementalProspectingPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ElementalPickScan.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(AddonDefinitionsPacket.class, 22, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(AddonDefinitionsPacket::encode).decoder(AddonDefinitionsPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientAddonDefinitions.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(InventoryScanPacket.class, 23, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(InventoryScanPacket::encode).decoder(InventoryScanPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // IDs 24 and 25 pair the server-bound BrowserRecipesRequest with the client-bound
            // BrowserRecipesPacket, which ClientBrowserRecipes receives.
            CHANNEL.messageBuilder(BrowserRecipesRequest.class, 24, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(BrowserRecipesRequest::encode).decoder(BrowserRecipesRequest::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(BrowserRecipesPacket.class, 25, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(BrowserRecipesPacket::encode).decoder(BrowserRecipesPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientBrowserRecipes.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // IDs 26 and 27 follow the same shape for infusion risk and end in
            // InfusionRiskOverlay.
            CHANNEL.messageBuilder(InfusionRiskRequest.class, 26, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(InfusionRiskRequest::encode).decoder(InfusionRiskRequest::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(InfusionRiskReply.class, 27, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(InfusionRiskReply::encode).decoder(InfusionRiskReply::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> InfusionRiskOverlay.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            CHANNEL.messageBuilder(BookRecipeRequest.class, 28, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(BookRecipeRequest::encode).decoder(BookRecipeRequest::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // ID 29 enters InventoryScanHover through status rather than receive.
            CHANNEL.messageBuilder(InventoryScanStatus.class, 29, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(InventoryScanStatus::encode).decoder(InventoryScanStatus::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> InventoryScanHover.status(msg, ctx.get().getNetworkManager())))
                    .add();
            // IDs 30 and 31 are server-bound and handled by the messages themselves.
            CHANNEL.messageBuilder(JarLabelSelectPacket.class, 30, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(JarLabelSelectPacket::encode).decoder(JarLabelSelectPacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(InfusionPlacePacket.class, 31, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(InfusionPlacePacket::encode).decoder(InfusionPlacePacket::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            // ID 32 goes to LegacyAddonEffects.
            CHANNEL.messageBuilder(LegacyEffectPacket.class, 32, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(LegacyEffectPacket::encode).decoder(LegacyEffectPacket::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> LegacyAddonEffects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // AspectDataRequest takes ID 34 and is added before AspectDataFrame at ID 33. The
            // order of the add calls does not matter, because each message carries its own
            // explicit discriminator, but every ID must stay unique within the channel.
            CHANNEL.messageBuilder(AspectDataRequest.class, 34, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(AspectDataRequest::encode).decoder(AspectDataRequest::decode)
                    .consumerMainThread((msg, ctx) -> msg.handle(ctx.get().getSender())).add();
            CHANNEL.messageBuilder(AspectDataFrame.class, 33, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(AspectDataFrame::encode).decoder(AspectDataFrame::decode)
                    .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientItemAspects.receive(msg, ctx.get().getNetworkManager())))
                    .add();
            // IDs 35 and 37 call AspectEditorScreen with the message alone; unlike the other
            // client handlers, they are not given the connection.
            CHANNEL.messageBuilder(AspectEditorOpen.class, 35, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(AspectEditorOpen::encode).decoder(AspectEditorOpen::decode)
                    .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> AspectEditorScreen.open(m)))
                    .add();
            // ID 36 hands both the sender and the message to AspectEditorServer.save instead of
            // calling a method on the message.
            CHANNEL.messageBuilder(AspectEditorSave.class, 36, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(AspectEditorSave::encode).decoder(AspectEditorSave::decode)
                    .consumerMainThread((m, c) -> AspectEditorServer.save(c.get().getSender(), m))
                    .add();
            CHANNEL.messageBuilder(AspectEditorResult.class, 37, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(AspectEditorResult::encode).decoder(AspectEditorResult::decode)
                    .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> AspectEditorScreen.result(m)))
                    .add();
            CHANNEL.messageBuilder(FocusListRequest.class, 38, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(FocusListRequest::encode).decoder(FocusListRequest::decode)
                    .consumerMainThread((m, c) -> m.handle(c.get().getSender())).add();
            // ID 39 is received by FocusRadialScreen and sits opposite the server-bound
            // FocusListRequest at ID 38.
            CHANNEL.messageBuilder(FocusListReply.class, 39, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder(FocusListReply::encode).decoder(FocusListReply::decode)
                    .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> FocusRadialScreen.receive(m, c.get().getNetworkManager())))
                    .add();
            // ID 40 is the highest in use, so a new message would take 41, with PROTOCOL changed
            // alongside it.
            CHANNEL.messageBuilder(FocalBatchPacket.class, 40, NetworkDirection.PLAY_TO_SERVER)
                    .encoder(FocalBatchPacket::encode).decoder(FocalBatchPacket::decode)
                    .consumerMainThread((m, c) -> m.handle(c.get().getSender())).add();
        });
    }

    /**
     * Each overload sends one client-bound message to a single player through
     * PacketDistributor.PLAYER. Only these ten message types have a typed helper here, so passing
     * any other type fails to compile rather than reaching the channel.
     */
    public static void send(ServerPlayer player, KnowledgePacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, ScanFeedbackPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, LensPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, ScanEffectPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, CluePacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, ResearchCompletionPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, BookOpenPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, BookResultPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, WarpGainPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void send(ServerPlayer player, FocusEffectPacket message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
