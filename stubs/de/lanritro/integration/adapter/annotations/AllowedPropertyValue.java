// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One choice of an ARRAY parameter: the name shown and the value the bean receives.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface AllowedPropertyValue {

    String displayName();

    String value();
}
