/*
 * A spider variant marked as TaintedMob whose target goals are replaced by one goal that picks the
 * closest eligible player within 12 blocks. It also sets f_21364_ to 2, sets its own attribute
 * values, and overrides m_7472_ with an empty body.
 */
package vellenix.content;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TaintSpiderEntity extends Spider implements TaintedMob {
    public TaintSpiderEntity(EntityType<? extends TaintSpiderEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 2;
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the Spider builder and overrides three attributes.
        return Spider.m_33815_()
                .m_22268_(Attributes.f_22276_, 5.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22277_, 12.0D);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Removes every target goal the parent registered, so the goal added below is the only one
        // left.
        this.f_21346_.m_262460_(goal -> true);
        this.f_21346_.m_25352_(1, new TargetGoal(this, false) {
            private Player selected;

            @Override
            public boolean m_8036_() {
                this.selected = null;
                // The limit starts at 12 squared and is compared with m_20280_, so only players
                // closer than that qualify; on a tie, the player found first is kept.
                double nearest = 12.0D * 12.0D;
                for (Player player : TaintSpiderEntity.this.m_9236_().m_6907_()) {
                    // Skips players failing m_6084_, those with m_5833_ set, and those whose
                    // abilities have f_35937_ set.
                    if (!player.m_6084_() || player.m_5833_() || player.m_150110_().f_35937_) {
                        continue;
                    }
                    double distance = TaintSpiderEntity.this.m_20280_(player);
                    if (distance < nearest) {
                        nearest = distance;
                        this.selected = player;
                    }
                }
                return this.selected != null;
            }

            @Override
            public void m_8056_() {
                // The chosen player becomes the target before the parent start logic runs.
                TaintSpiderEntity.this.m_6710_(this.selected);
                super.m_8056_();
            }
        });
    }

    @Override
    public float m_6100_() {
        return 0.7F;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }
}
