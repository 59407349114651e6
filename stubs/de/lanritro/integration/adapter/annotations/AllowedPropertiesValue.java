// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The choices of an ARRAY parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AllowedPropertiesValue {

    AllowedPropertyValue[] value();
}
