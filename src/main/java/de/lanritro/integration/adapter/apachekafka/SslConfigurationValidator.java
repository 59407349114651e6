/*
 * Checks the two SSL credential groups of a Kafka configuration for all-or-nothing filling. It
 * throws RequiredAdapterParameterException on a partial group and otherwise reports whether the
 * group is complete.
 */
package de.lanritro.integration.adapter.apachekafka;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;

import org.apache.commons.lang3.StringUtils;

public class SslConfigurationValidator {

    public static final SslConfigurationValidator INSTANCE = new SslConfigurationValidator();

    private static final String REQUIRED_SSL_PARAMETERS_ERROR_MSG = "All SSL parameters need to be informed: "
            + "You need to fill in all the SSL parameters - either for keystore or username/password auth - or keep "
            + "all of them empty (apachekafka-config.xml values will be used).";

    private SslConfigurationValidator() {

    }

    /**
     * Return values are discarded; both checks are called only for their exceptions, so a partial
     * group in either one fails even if the other group is complete.
     */
    public void validateSSLAdapterParameters(ApacheKafkaBaseConfiguration configuration) {

        hasKeystoreAdapterParameters(configuration);

        hasUsernamePasswordAdapterParameters(configuration);

    }

    /**
     * Counts the five keystore-related fields that are non-null and non-empty: 0 returns false, 5
     * returns true, and 1 to 4 throws. For example, both paths set with no passwords give a count
     * of 2 and an exception. Whitespace counts as filled here.
     */
    public boolean hasKeystoreAdapterParameters(ApacheKafkaBaseConfiguration configuration) {
        int filledSSLParameters = 0;

        if (!Strings.isNullOrEmpty(configuration.getTrustStorePassword())) {
            filledSSLParameters++;
        }

        if (!Strings.isNullOrEmpty(configuration.getTrustStorePath())) {
            filledSSLParameters++;
        }

        if (!Strings.isNullOrEmpty(configuration.getKeyStorePassword())) {
            filledSSLParameters++;
        }

        if (!Strings.isNullOrEmpty(configuration.getKeyStorePath())) {
            filledSSLParameters++;
        }

        if (!Strings.isNullOrEmpty(configuration.getPrivateKeyPassword())) {
            filledSSLParameters++;
        }

        if (filledSSLParameters > 0 && filledSSLParameters < 5) {
            throw new RequiredAdapterParameterException(REQUIRED_SSL_PARAMETERS_ERROR_MSG);
        }

        return filledSSLParameters >= 5;
    }

    public boolean hasUsernamePasswordAdapterParameters(ApacheKafkaBaseConfiguration configuration) {
        // XOR is true when exactly one of the two is blank; StringUtils.isBlank treats null, empty
        // and whitespace-only values as blank, unlike the keystore check.
        boolean invalid = StringUtils.isBlank(configuration.getUsername()) ^ StringUtils.isBlank(configuration.getPassword());

        if (invalid) {
            throw new RequiredAdapterParameterException(REQUIRED_SSL_PARAMETERS_ERROR_MSG);
        }

        return !StringUtils.isBlank(configuration.getUsername()) && !StringUtils.isBlank(configuration.getPassword());
    }
}
