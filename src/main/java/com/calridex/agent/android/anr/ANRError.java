/*
 * Takes the blocked thread's stack as its own, so printing it shows where that thread stood, not
 * where the error was created.
 */
package com.calridex.agent.android.anr;

/**
 * The main thread found blocked: carries the main thread's stack at that moment, which
 * ANRHandler prints into the _anr event.
 */
public class ANRError extends Error {

    public ANRError(Thread blocked) {
        super("Application Not Responding: " + blocked.getName());
        setStackTrace(blocked.getStackTrace());
    }
}
