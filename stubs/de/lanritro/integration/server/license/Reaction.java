// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.server.license;

/**
 * What the host does on a licence violation. Log: log it and go on.
 */
public enum Reaction {
    Log
}
