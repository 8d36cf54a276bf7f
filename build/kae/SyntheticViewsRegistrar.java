/*
 * Hooks the synthetic view extensions into the compiler's project setup by calling the plugin's
 * registration helper directly. The class keeps no state and does nothing else.
 */
package build.kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers the Android Extensions' synthetic view properties (kotlinx.android.synthetic) with the
 * plain Kotlin compiler; the plugin's own registrar only reports that it is no longer supported.
 */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // The plugin's own registrar is skipped entirely, so only this call decides what the
        // compiler gets.
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, false, project);
    }

    @Override
    public boolean getSupportsK2() {
        // Answering false declares this registrar for the K1 frontend only.
        return false;
    }
}
