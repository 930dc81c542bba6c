/*
 * Holds the thread and the running flag for the master search loop run by MasterSearchRunnable.
 * The thread is created once in the constructor, so start can be called only once per instance; a
 * second start throws IllegalThreadStateException.
 */
package com.sina.push.spns.service;

/**
 * MasterSearcher
 */
class MasterSearcher {
    final SinaPushService service;

    private Thread searchThread;

    /**
     * Volatile so that the search thread sees stop() without locking.
     */
    volatile boolean running;

    private final long timeout;

    /**
     * @param service service
     */
    MasterSearcher(SinaPushService service) {
        super();
        this.service = service;
        running = false;
        timeout = 1000 * 5;
        searchThread = new Thread(new MasterSearchRunnable(this));
    }

    final long randomInterval() {
        // 500 plus up to 1000 gives a random pause from 500 to 1499 ms.
        return (long) (500 + Math.random() * 1000);
    }

    public void start() {
        running = true;
        searchThread.start();
    }

    public void stop() {
        running = false;
        searchThread.interrupt();
    }
}
