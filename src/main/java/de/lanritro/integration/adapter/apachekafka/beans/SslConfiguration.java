/*
 * Abstract base whose @XmlSeeAlso makes both SSL configuration subtypes known to JAXB.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({UserPasswordSslConfiguration.class, KeystoreSslConfiguration.class})
public abstract class SslConfiguration {
}
