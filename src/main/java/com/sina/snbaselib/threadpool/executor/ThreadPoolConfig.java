/*
 * Immutable holder for pool sizing values: core size, maximum size, keep-alive seconds and queue
 * capacity. Callers obtain a Builder from builder(), override any of the four values through
 * chained setters, and call build(), which copies the builder's current fields into final fields.
 * Values are stored exactly as given, with nothing checked or adjusted.
 */
package com.sina.snbaselib.threadpool.executor;

public class ThreadPoolConfig {
    private final int corePoolSize;
    private final int maximumPoolSize;
    private final int keepAliveSeconds;
    private final int queueCapacity;

    public static Builder builder() {
        return new Builder();
    }


    public int getCorePoolSize() {
        return corePoolSize;
    }

    public int getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }


    /**
     * Copies the builder's fields at build time, so setter calls made on the same builder
     * afterwards do not change a config that has already been built.
     */
    private ThreadPoolConfig(Builder builder) {
        this.corePoolSize = builder.corePoolSize;
        this.maximumPoolSize = builder.maximumPoolSize;
        this.keepAliveSeconds = builder.keepAliveSeconds;
        this.queueCapacity = builder.queueCapacity;
    }

    public static class Builder {
        /**
         * Defaults used for any value not set: core 5, maximum 20, keep-alive 60 seconds, queue
         * capacity 10000.
         */
        private int corePoolSize = 5;
        private int maximumPoolSize = 20;
        private int keepAliveSeconds = 60;
        private int queueCapacity = 10000;

        public Builder() {
        }

        public ThreadPoolConfig build() {
            return new ThreadPoolConfig(this);
        }

        public Builder setCorePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        public Builder setKeepAliveSeconds(int keepAliveSeconds) {
            this.keepAliveSeconds = keepAliveSeconds;
            return this;
        }

        public Builder setMaximumPoolSize(int maximumPoolSize) {
            this.maximumPoolSize = maximumPoolSize;
            return this;
        }

        public Builder setQueueCapacity(int queueCapacity) {
            this.queueCapacity = queueCapacity;
            return this;
        }
    }
}
