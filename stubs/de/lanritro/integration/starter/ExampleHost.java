// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.starter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapter;
import de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapter;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessages;
import de.lanritro.integration.adapter.apachekafka.listener.ApacheKafkaBootstrapListener;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXB;

/**
 * Does the host's part for a run by hand: starts the bootstrap listener, loads both adapters, fills
 * their configuration beans and runs Subscribe, Publish, Last offset and Unsubscribe.
 * <p>
 * Arguments: config file, cluster id, client id, topic, messages file [, message data type [, key data type]].
 */
public final class ExampleHost {

    private static final String PROCESS_URL = "example-process";

    private static boolean failed;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("Arguments: <apachekafka-config.xml> <cluster id> <client id> <topic> <messages file>"
                    + " [<message data type> [<key data type>]]");
            System.exit(2);
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("clusterId", args[1]);
        parameters.put("clientId", args[2]);
        parameters.put("topic", args[3]);
        parameters.put("process", PROCESS_URL);
        parameters.put("consumerPosition", "0");
        if (args.length > 5) {
            parameters.put("messageDataType", args[5]);
        }
        if (args.length > 6) {
            parameters.put("keyDataType", args[6]);
        }
        PublicationMessages messages = JAXB.unmarshal(new File(args[4]), PublicationMessages.class);

        ApacheKafkaBootstrapListener.INSTANCE.start(args[0]);
        try {
            BaseAdapter subscriber = load(ApacheKafkaSubscriberAdapter.class, parameters);
            BaseAdapter publisher = load(ApacheKafkaPublisherAdapter.class, parameters);
            run(subscriber, "Subscribe");
            run(publisher, "Publish", messages);
            Thread.sleep(5000);
            Object offsets = run(subscriber, "Last offset");
            if (offsets != null) {
                JAXB.marshal(offsets, System.out);
            }
            run(subscriber, "Unsubscribe");
        } finally {
            ApacheKafkaBootstrapListener.INSTANCE.stop();
        }
        System.exit(failed ? 1 : 0);
    }

    /**
     * No licence can be had here, so the licence check refuses; an adapter whose reaction is Log is
     * loaded all the same, after the violation is logged.
     */
    private static BaseAdapter load(Class<? extends BaseAdapter> adapterClass, Map<String, String> parameters) throws Exception {
        String name = adapterClass.getAnnotation(AdapterDescription.class).displayName();
        RequiresLicense license = adapterClass.getAnnotation(RequiresLicense.class);
        if (license != null && !isLicensed(adapterClass)) {
            if (license.violationReaction() != Reaction.Log) {
                throw new IllegalStateException("No licence for " + name);
            }
            System.err.println("Licence violation: no licence for " + name + "; reaction " + license.violationReaction() + ", going on");
        }
        BaseAdapter adapter = adapterClass.getConstructor().newInstance();
        fill(adapter.getConfigurationBean(), parameters);
        return adapter;
    }

    /**
     * The licence server is not part of this project: the check always refuses.
     */
    private static boolean isLicensed(Class<?> adapterClass) {
        return false;
    }

    /**
     * Sets each @AdapterParameter field from the parameters, or else from its default value; an
     * empty or null value leaves the field null.
     */
    private static void fill(Object bean, Map<String, String> parameters) throws IllegalAccessException {
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                AdapterParameter parameter = field.getAnnotation(AdapterParameter.class);
                String value = parameter == null ? null : parameters.getOrDefault(field.getName(), parameter.defaultValue());
                if (value != null && !value.isEmpty()) {
                    field.setAccessible(true);
                    field.set(bean, parameter.dataType() == AdapterParameterDataType.INTEGER ? Integer.valueOf(value) : value);
                }
            }
        }
    }

    /**
     * Calls the adapter's operation of that name; a failure is reported as the host reports it.
     */
    private static Object run(BaseAdapter adapter, String operationName, Object... input) throws IllegalAccessException {
        for (Method method : adapter.getClass().getMethods()) {
            AdapterOperation operation = method.getAnnotation(AdapterOperation.class);
            if (operation != null && operation.name().equals(operationName)) {
                try {
                    return method.invoke(adapter, input);
                } catch (InvocationTargetException e) {
                    failed = true;
                    System.err.println("Operation '" + operationName + "' failed: " + e.getCause());
                    return null;
                }
            }
        }
        throw new IllegalArgumentException("No operation " + operationName);
    }
}
