package com.evvalia.tags.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BukkitLoaderTest {

    /** Records the calls it gets; on load, whether the framework already knows it by name. */
    private static final class RecordingBootstrap implements LoaderBootstrap {
        private final String name;
        private final List<String> calls = new ArrayList<>();

        RecordingBootstrap(String name) {
            this.name = name;
        }

        @Override
        public PluginLoader.PluginInfo pluginInfo() {
            return new PluginLoader.PluginInfo(name, null, true, false, false);
        }

        @Override
        public void load() {
            calls.add("load, registered: " + (PluginLoader.getPlugin(name) != null));
        }

        @Override
        public void enable() {
            calls.add("enable");
        }

        @Override
        public void disable() {
            calls.add("disable");
        }

        @Override
        public void reload() {
            calls.add("reload");
        }
    }

    private static final List<String> LIFECYCLE = List.of("load, registered: true", "enable", "disable");

    @Test
    void lifecycleReachesTheWrappedBootstrapAfterJoiningTheFramework() {
        RecordingBootstrap bootstrap = new RecordingBootstrap("wrapped");
        BukkitLoader plugin = new BukkitLoader(bootstrap) {
        };

        plugin.onLoad();
        plugin.onEnable();
        plugin.onDisable();

        assertEquals(LIFECYCLE, bootstrap.calls);
        assertSame(plugin, ((BukkitPluginLoader) PluginLoader.getPlugin("wrapped")).getJavaPlugin());
    }

    @Test
    void bootstrapSetBeforeOnLoadTakesEveryCall() {
        RecordingBootstrap first = new RecordingBootstrap("first");
        RecordingBootstrap replacement = new RecordingBootstrap("replacement");
        BukkitLoader plugin = new BukkitLoader(first) {
        };

        plugin.setBootstrap(new LoaderConclude(replacement));
        plugin.onLoad();
        plugin.onEnable();
        plugin.onDisable();

        assertEquals(List.of(), first.calls);
        assertEquals(LIFECYCLE, replacement.calls);
    }
}
