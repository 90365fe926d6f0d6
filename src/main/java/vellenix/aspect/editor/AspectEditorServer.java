/*
 * Runs the server side of the aspect editor. An operator opens a session through the command, and
 * the client then uploads its edits in numbered frames. The assembled JSON is validated, written
 * as a datapack and made active by reloading with the pack list extended. Sessions are keyed by
 * player UUID and carry a random token that every frame must echo. The static reloading flag
 * blocks saves from every player while a reload is running.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.VelleNix;
import vellenix.network.AspectEditorOpen;
import vellenix.network.AspectEditorResult;
import vellenix.network.AspectEditorSave;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class AspectEditorServer {
    /**
     * Sessions live only in memory and are dropped on logout and on server stop. A new open
     * replaces any earlier session for the same player.
     */
    private static final Map<UUID,Session> sessions = new HashMap<>();
    private static boolean reloading;

    public static class Session {
        /**
         * A new token is made for each open, so frames from an earlier editor window no longer
         * match.
         */
        public UUID token=UUID.randomUUID();
        public long last=System.currentTimeMillis();
        public EditorUpload.Receiver receiver=new EditorUpload.Receiver();
        public int bytes;
        public boolean saving;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("thaumcraft").then(Commands.m_82127_("aspecteditor").requires(s->s.m_6761_(2)).executes(c->{open(c.getSource().m_81375_());return 1;})));
    }

    public static boolean authorized(ServerPlayer player){return player!=null&&player.m_20310_(2);}

    public static void open(ServerPlayer player){
        if(!authorized(player)) return;
        try{
            Session session=new Session();
            // The session is stored before the pack name is computed. If computing the name
            // throws, the player gets the error text and no open packet is sent.
            sessions.put(player.m_20148_(),session);
            String name=EditorPackStore.nextName(player.f_8924_.m_129843_(LevelResource.f_78180_),player.m_36316_().getName());
            TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),new AspectEditorOpen(session.token,name));
        }
        catch(Exception e){player.m_213846_(Component.m_237113_("无法打开要素编辑器："+e.getMessage()));}
    }

    public static void save(ServerPlayer player,AspectEditorSave frame){
        if(!authorized(player)) return;
        Session session=sessions.get(player.m_20148_());
        // Frames with no session or a stale token are dropped without a reply.
        if(session==null||!session.token.equals(frame.token())) return;
        if(session.saving) return;
        try{
            long now=System.currentTimeMillis();
            // The 30 second gap check applies only after the first frame; frame 0 always starts
            // afresh.
            if(frame.index()>0&&now-session.last>30_000) throw new IllegalArgumentException("上传超时，请重新保存");
            if(reloading) throw new IllegalArgumentException("另一位管理员正在保存，请稍后重试");
            // 192 full frames would be 4718592 bytes, so the 4 MiB running total below is the
            // tighter cap.
            if(frame.count()<1||frame.count()>192||frame.bytes().length>24_576) throw new IllegalArgumentException("编辑内容过大");
            if(frame.index()==0){session.receiver=new EditorUpload.Receiver();session.bytes=0;}
            session.last=now;
            session.bytes+=frame.bytes().length;
            if(session.bytes>4*1024*1024) throw new IllegalArgumentException("编辑内容超过 4 MiB");
            // accept returns the whole text only once the upload is complete; until then the
            // method returns without replying.
            Optional<String> complete=session.receiver.accept(frame.index(),frame.count(),frame.bytes());
            if(complete.isEmpty()) return;
            JsonObject json=JsonParser.parseString(complete.get()).getAsJsonObject();
            EditorDefinitions edits=EditorDefinitions.decode(json.get("data"));
            EditorResources.validate(edits);
            if(edits.entries().isEmpty()) throw new IllegalArgumentException("没有需要保存的修改");
            String name=json.get("name").getAsString();
            if(name.length()>64) throw new IllegalArgumentException("数据包名称过长");
            MinecraftServer server=player.f_8924_;
            Path root=server.m_129843_(LevelResource.f_78180_);
            EditorPackStore.Saved saved=EditorPackStore.write(root,name,player.m_36316_().getName(),edits,EditorResources.server().order());
            // Snapshot of the pack id list taken before the new pack is added; a failed reload is
            // retried with this list.
            List<String> old=new ArrayList<>(server.m_129891_().m_10523_());
            server.m_129891_().m_10506_();
            List<String> selected=new ArrayList<>(old);
            selected.add(saved.packId());
            // Set just before the asynchronous reload, so the checks above turn away further
            // frames and other players' saves until the future completes.
            session.saving=true;reloading=true;
            // The continuation is posted back with server.execute, so the flags and the reply are
            // handled on the server's executor.
            server.m_129861_(selected).whenComplete((unused,error)->server.execute(()->{
                if(error==null){
                    session.saving=false;reloading=false;
                    // If suggesting the next pack name fails, the save is still reported as
                    // successful, with an empty name.
                    try{reply(player,session,true,"已保存并生效："+saved.displayName(),EditorPackStore.nextName(root,player.m_36316_().getName()));}
                    catch(Exception e){reply(player,session,true,"已保存并生效："+saved.displayName(),"");}
                }else{
                    VelleNix.LOGGER.error("Aspect editor datapack reload failed",error);
                    // Whatever the rollback reload's outcome, both flags are cleared and a failure
                    // is reported; the written pack stays on disk.
                    server.m_129861_(old).whenComplete((u,rollback)->server.execute(()->{reloading=false;session.saving=false;reply(player,session,false,"数据包已写入，但重载失败；请检查服务端日志。草稿保留。","");}));
                }
            }));
        }catch(Exception e){
            if(session.saving){session.saving=false;reloading=false;}
            // Any failure discards partly received frames, so the client must restart at frame 0.
            session.receiver=new EditorUpload.Receiver();session.bytes=0;
            reply(player,session,false,"保存失败："+e.getMessage(),"");
        }
    }

    private static void reply(ServerPlayer player,Session session,boolean ok,String message,String next){
        if(message.length()>1000) message=message.substring(0,1000);
        TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),new AspectEditorResult(session.token,ok,message,next));
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){sessions.remove(e.getEntity().m_20148_());}
    @SubscribeEvent public static void stop(ServerStoppedEvent e){sessions.clear();reloading=false;}
}
