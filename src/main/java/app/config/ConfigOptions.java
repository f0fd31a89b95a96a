/*
 * Option bag for component setup that can only be created through its nested builder. The builder
 * keeps an app key, version, debug flag, scene number and enable flag, each set by a chained
 * method that returns the builder itself.
 */
package app.config;

/**
 * 组件配置，通过构建器创建
 */
public class ConfigOptions {

    /**
     * Private, so build is the only way to obtain an instance.
     */
    private ConfigOptions() {
    }

    /**
     * 构建器
     */
    public static class ConfigOptionsBuilder {
        private String appKey;
        private String version;
        private boolean debug;
        private int scene;
        private boolean enable;

        public ConfigOptionsBuilder withName(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ConfigOptionsBuilder withVersion(String version) {
            this.version = version;
            return this;
        }

        public ConfigOptionsBuilder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ConfigOptionsBuilder withType(int scene) {
            this.scene = scene;
            return this;
        }

        public ConfigOptionsBuilder withEnabled(boolean enabled) {
            this.enable = enabled;
            return this;
        }

        /**
         * Each call returns a new ConfigOptions instance.
         */
        public ConfigOptions build() {
            ConfigOptions options = new ConfigOptions();
            return options;
        }
    }
}
