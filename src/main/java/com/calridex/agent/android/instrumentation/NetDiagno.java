/*
 * Immutable record of one diagnosis: the constructor stores all four results as text, and the
 * getters return them unchanged.
 */
package com.calridex.agent.android.instrumentation;

/**
 * One net diagnosis of a domain (TracerRoute): the small and large ping and the route to it.
 */
public class NetDiagno {

    /**
     * The domain that the ping and route results below belong to.
     */
    private final String domain;
    private final String pingSmall;
    private final String pingBig;
    private final String traceroute;

    /**
     * Does no parsing or checking: the texts, null included, are kept as given.
     */
    public NetDiagno(String domain, String pingSmall, String pingBig, String traceroute) {
        this.domain = domain;
        this.pingSmall = pingSmall;
        this.pingBig = pingBig;
        this.traceroute = traceroute;
    }

    public String getDomain() {
        return domain;
    }

    public String getPingSmall() {
        return pingSmall;
    }

    public String getPingBig() {
        return pingBig;
    }

    public String getTraceroute() {
        return traceroute;
    }
}
