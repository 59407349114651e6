// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.core;

/**
 * An adapter operation failed; the host reports the message.
 */
public class AdapterExecutionException extends RuntimeException {

    public AdapterExecutionException(String message) {
        super(message);
    }
}
