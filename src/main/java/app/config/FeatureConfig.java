/*
 * Holds three on/off switches and a text tag that are gathered through the nested builder and then
 * read through getters. build hands the builder to the constructor, which copies each value once.
 * After that the switches can still be changed through setters, but the tag is final.
 */
package app.config;

public class FeatureConfig {
    private boolean enabled;
    private boolean silent;
    private final String tag;
    private boolean debug;

    /**
     * Reads the builder's private fields directly, which Java allows for a nested class. A null
     * builder throws NullPointerException.
     */
    public FeatureConfig(ConfigBuilder builder) {
        this.enabled = builder.enabled;
        this.silent = builder.silent;
        this.tag = builder.tag;
        this.debug = builder.debug;
    }

      public boolean getEnabled() {
        return this.enabled;
    }

      public boolean getSilent() {
        return this.silent;
    }

     public boolean getDebug() {
        return this.debug;
    }

    public String getTag() {
        return this.tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public static class ConfigBuilder {
        /**
         * Options that are never set stay false, and the tag stays an empty string.
         */
        private boolean enabled = false;
        private boolean silent = false;
        private boolean debug = false;
        private String tag = "";

        public ConfigBuilder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }



        public ConfigBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public ConfigBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call makes a separate config, so one builder can be reused and later changes to it
         * leave configs already built unchanged.
         */
        public FeatureConfig build() {
            return new FeatureConfig(this);
        }

        public ConfigBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
