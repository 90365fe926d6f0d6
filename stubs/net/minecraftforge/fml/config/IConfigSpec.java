// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> extends UnmodifiableConfig {
    @SuppressWarnings("unchecked") default T self() { return (T) this; }
    void acceptConfig(CommentedConfig data);
    boolean isCorrecting();
    boolean isCorrect(CommentedConfig commentedFileConfig);
    int correct(CommentedConfig commentedFileConfig);
    void afterReload();
}
