package vellenix.content;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item that installs a core, an upgrade or a decoration on a golem. Using it copies the golem's
 * configuration through a save and load round trip and tries the install on the copy. Only if the
 * install is accepted and f_46443_ is false is the copy committed through state().configure and
 * refreshConfiguration, one item consumed and a sound played. Decoration items prefix their name
 * with a translated label; cores and upgrades add a tooltip line keyed by value.
 */
public class GolemComponentItem extends Item {
    public enum Kind {
        CORE,
        UPGRADE,
        DECORATION
    }

    private final Kind kind;
    /**
     * Meaning depends on kind: a legacy core id, an upgrade index, or a decoration slot from 0 to
     * 7.
     */
    private final int value;

    public GolemComponentItem(Properties properties, Kind kind, int value) {
        super(properties);
        this.kind = kind;
        this.value = value;
    }

    public Kind kind() {
        return kind;
    }

    public int legacyValue() {
        return value;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return kind == Kind.DECORATION
                ? Component.m_237115_("item.ItemGolemDecoration.name").m_130946_(": ").m_7220_(super.m_7626_(stack))
                : super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        if (kind == Kind.CORE) {
            tooltip.add(Component.m_237115_("item.ItemGolemCore." + value + ".name"));
        }
        if (kind == Kind.UPGRADE) {
            tooltip.add(Component.m_237115_("item.ItemGolemUpgrade." + value + ".desc"));
        }
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        if (!(entity instanceof GolemEntity golem) || player.m_6144_()) {
            return InteractionResult.PASS;
        }

        var base = golem.configuration();
        var tag = new CompoundTag();
        // Working on a copy means a rejected install leaves the live configuration untouched.
        base.save(tag);
        var golemConfig = GolemConfiguration.load(tag);
        boolean accepted = switch (kind) {
            case CORE -> golemConfig.installCore(GolemCoreType.fromLegacy(value));
            case UPGRADE -> golemConfig.installUpgrade(value);
            // value picks one character of "HGBFRVPM". Values outside 0 to 7 are rejected instead
            // of making charAt throw.
            case DECORATION -> value >= 0 && value < 8
                    && golemConfig.decorate("HGBFRVPM".charAt(value));
        };
        if (!accepted) {
            return InteractionResult.PASS;
        }

        if (!golem.m_9236_().f_46443_) {
            golem.state().configure(golemConfig);
            golem.refreshConfiguration();
            stack.m_41774_(1);
            golem.m_5496_(kind == Kind.DECORATION ? TCSounds.CAMERA_CLACK.get() : TCSounds.GOLEM_UPGRADE.get(),
                    kind == Kind.DECORATION ? 1.0F : 0.5F, 1.0F);
            // Only cores also send entity event 7 through m_7605_.
            if (kind == Kind.CORE) {
                golem.m_9236_().m_7605_(golem, (byte) 7);
            }
        }
        // Runs for every accepted install, whatever f_46443_ holds; the returned result follows
        // that flag.
        player.m_6674_(hand);
        return InteractionResult.m_19078_(golem.m_9236_().f_46443_);
    }
}
