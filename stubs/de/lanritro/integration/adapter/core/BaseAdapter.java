// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.core;

/**
 * Base of every adapter. The host fills the configuration bean before it calls an operation.
 */
public abstract class BaseAdapter {

    public abstract Object getConfigurationBean();
}
