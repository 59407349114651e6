// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.core;

/**
 * A parameter that an operation needs was left empty.
 */
public class RequiredAdapterParameterException extends RuntimeException {

    public RequiredAdapterParameterException(String message) {
        super(message);
    }
}
