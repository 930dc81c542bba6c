/*
 * Has no members and cannot be constructed; only its class object is used.
 */
package app.logman.facade;

/**
 * The log facade of the second local logger (snlogman); its class object is the lock under which
 * the pending entries are written out.
 */
public final class LogFacade {

    private LogFacade() {
    }
}
