/*
 * Declares seven optional string parameters to the adapter framework through @AdapterParameter,
 * each with a display name and description, and exposes them through plain getters and setters
 * that neither check nor default anything, so an unset parameter stays null. The SSL tests set
 * these values on an adapter's configuration bean before publishing, and the adapter rejects a set
 * that is only partly filled.
 */
package de.lanritro.integration.adapter.apachekafka;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * ApacheKafkaBaseConfiguration contains the SSL parameters shared by publisher and subscriber. All of them
 * are optional: either the five keystore parameters or username and password are filled in, or none, and
 * then the SSL configuration of the cluster in apachekafka-config.xml is used.
 */
public class ApacheKafkaBaseConfiguration {

    /**
     * One of the five keystore parameters; the SSL test that sets only this one sees publishing
     * fail with "All SSL parameters need to be informed" before any connection is made.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Trust Store Path",
            description = "Path of the trust store file (SSL)",
            optional = true
    )
    private String trustStorePath;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Trust Store Password",
            description = "Password of the trust store (SSL)",
            optional = true
    )
    private String trustStorePassword;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Key Store Path",
            description = "Path of the key store file (SSL)",
            optional = true
    )
    private String keyStorePath;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Key Store Password",
            description = "Password of the key store (SSL)",
            optional = true
    )
    private String keyStorePassword;

    /**
     * A separate parameter from keyStorePassword, although the SSL test passes the same store
     * password to both; leaving it empty while the other four are set makes the keystore set
     * incomplete.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Private Key Password",
            description = "Password of the private key in the key store (SSL)",
            optional = true
    )
    private String privateKeyPassword;

    /**
     * Username and password authenticate with SASL_SSL (PLAIN).
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Username",
            description = "Username of the client (SASL_SSL)",
            optional = true
    )
    private String username;

    /**
     * Pairs with username: the SSL test sets a username alone and gets the same "All SSL
     * parameters need to be informed" rejection as a partial keystore set.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Password",
            description = "Password of the client (SASL_SSL)",
            optional = true
    )
    private String password;

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
