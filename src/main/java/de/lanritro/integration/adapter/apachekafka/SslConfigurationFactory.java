/*
 * Turns the SSL fields of a Kafka configuration bean into an optional SslConfiguration for the
 * bootstrap listener. It relies on SslConfigurationValidator both to decide which credential group
 * is complete and to reject partly filled groups.
 */
package de.lanritro.integration.adapter.apachekafka;

import de.lanritro.integration.adapter.apachekafka.beans.ApacheKafkaKeyStore;
import de.lanritro.integration.adapter.apachekafka.beans.ApacheKafkaTrustStore;
import de.lanritro.integration.adapter.apachekafka.beans.KeystoreSslConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.SslConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.UserPasswordSslConfiguration;

import java.util.Optional;

public class SslConfigurationFactory {

    /**
     * Stateless singleton; the private constructor keeps INSTANCE the only instance.
     */
    public static final SslConfigurationFactory INSTANCE = new SslConfigurationFactory();

    private SslConfigurationFactory() {

    }

    public Optional<SslConfiguration> buildSSLConfiguration(ApacheKafkaBaseConfiguration configuration) {

        // The keystore group is checked first, so when both groups are complete the keystore
        // configuration wins and username and password are ignored.
        if(SslConfigurationValidator.INSTANCE.hasKeystoreAdapterParameters(configuration)) {
            ApacheKafkaKeyStore keystore = new ApacheKafkaKeyStore(configuration.getKeyStorePath(),
                    configuration.getKeyStorePassword());

            ApacheKafkaTrustStore truststore = new ApacheKafkaTrustStore(configuration.getTrustStorePath(),
                    configuration.getTrustStorePassword());
            return Optional.of(new KeystoreSslConfiguration(configuration.getPrivateKeyPassword(),
                    keystore, truststore));

        } else if(SslConfigurationValidator.INSTANCE.hasUsernamePasswordAdapterParameters(configuration)) {
            return Optional.of(new UserPasswordSslConfiguration(configuration.getUsername(), configuration.getPassword()));
        }

        // Reached only when no keystore field is filled and username and password are both blank.
        return Optional.empty();
    }
}
