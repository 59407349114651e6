// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.annotations;

import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a configuration bean that the host fills from the adapter's parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdapterParameter {

    AdapterParameterDataType dataType();

    String displayName();

    String description();

    boolean optional();

    /**
     * The value the host sets when the parameter is left empty; empty for none.
     */
    String defaultValue() default "";
}
