// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class path resources of the adapter's icons, by size in pixels.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterIcon {

    String icon16();

    String icon24();

    String icon32();

    String icon48();
}
