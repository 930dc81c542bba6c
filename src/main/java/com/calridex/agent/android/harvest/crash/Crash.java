/*
 * Immutable holder built once per crash. ExceptionInfo splits the exception into its class name
 * and its message, and the stack is kept as ready-made text.
 */
package com.calridex.agent.android.harvest.crash;

/**
 * An uncaught exception as the APM reports it (event _crash): the memory in use, the exception
 * and the stack of its thread.
 */
public class Crash {

    /**
     * Held as text, not as a number, so whatever unit or format the caller chose is passed on
     * unchanged.
     */
    private final String memoryConsume;
    private final ExceptionInfo exceptionInfo;
    private final String stack;

    public Crash(String memoryConsume, ExceptionInfo exceptionInfo, String stack) {
        this.memoryConsume = memoryConsume;
        this.exceptionInfo = exceptionInfo;
        this.stack = stack;
    }

    public String getMemoryConsume() {
        return memoryConsume;
    }

    public ExceptionInfo getExceptionInfo() {
        return exceptionInfo;
    }

    public String getStack() {
        return stack;
    }

    /**
     * Static nested, so it can be built without a Crash.
     */
    public static class ExceptionInfo {
        private final String className;
        private final String message;

        public ExceptionInfo(String className, String message) {
            this.className = className;
            this.message = message;
        }

        public String getClassName() {
            return className;
        }

        public String getMessage() {
            return message;
        }
    }
}
