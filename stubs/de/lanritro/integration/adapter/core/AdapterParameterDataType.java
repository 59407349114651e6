// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.core;

/**
 * How the host reads a parameter's value: text, one of the allowed values, or a whole number.
 */
public enum AdapterParameterDataType {
    STRING,
    ARRAY,
    INTEGER
}
