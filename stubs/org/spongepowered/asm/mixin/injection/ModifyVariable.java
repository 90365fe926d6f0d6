// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.ModifyVariable: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method() default {};
    At at();
    boolean argsOnly() default false;
    boolean remap() default true;
}
