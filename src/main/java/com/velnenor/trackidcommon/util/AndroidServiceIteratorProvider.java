/*
 * Builds Jersey's service iterators in two steps: createClassIterator gathers the classes the
 * default lookup finds and appends the class names listed for that service in the static SERVICES
 * table, and createIterator turns each of those classes into an instance through its no-argument
 * constructor. In both steps the ignoreOnClassNotFound flag decides whether a class that cannot be
 * loaded or instantiated is skipped or ends the lookup with an IllegalStateException.
 */
package com.velnenor.trackidcommon.util;

import com.sun.jersey.spi.service.ServiceFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Jersey's service lookup reads META-INF/services, which an APK does not keep and which lacks the
 * JSON provider. This provider gives Jersey the services it finds there plus the Jackson JSON
 * reader and writer, so token answers bind to their model classes.
 */
public class AndroidServiceIteratorProvider<T> extends ServiceFinder.ServiceIteratorProvider<T> {

    private static final String JSON_PROVIDER = "org.codehaus.jackson.jaxrs.JacksonJsonProvider";

    /**
     * Keyed by the service interface's name as it arrives in serviceName; a service that is not
     * listed here gets only what the default lookup finds.
     */
    private static final Map<String, List<String>> SERVICES = new HashMap<String, List<String>>();

    static {
        SERVICES.put("javax.ws.rs.ext.MessageBodyReader", Arrays.asList(JSON_PROVIDER));
        SERVICES.put("javax.ws.rs.ext.MessageBodyWriter", Arrays.asList(JSON_PROVIDER));
    }

    private final ServiceFinder.DefaultServiceIteratorProvider<T> mDefault =
            new ServiceFinder.DefaultServiceIteratorProvider<T>();

    @Override
    public Iterator<T> createIterator(Class<T> service, String serviceName, ClassLoader loader,
            boolean ignoreOnClassNotFound) {
        List<T> services = new ArrayList<T>();
        Iterator<Class<T>> classes = createClassIterator(service, serviceName, loader,
                ignoreOnClassNotFound);
        while (classes.hasNext()) {
            try {
                // Catches any exception, such as one from a class without a public no-argument
                // constructor, and treats it like a missing class.
                services.add(service.cast(classes.next().newInstance()));
            } catch (Exception e) {
                if (!ignoreOnClassNotFound) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return services.iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Class<T>> createClassIterator(Class<T> service, String serviceName,
            ClassLoader loader, boolean ignoreOnClassNotFound) {
        List<Class<T>> classes = new ArrayList<Class<T>>();
        Iterator<Class<T>> found = mDefault.createClassIterator(service, serviceName, loader,
                ignoreOnClassNotFound);
        while (found.hasNext()) {
            classes.add(found.next());
        }
        // Listed classes go after the ones the default lookup found, so those keep their place at
        // the front of the iterator.
        List<String> known = SERVICES.get(serviceName);
        if (known != null) {
            for (String name : known) {
                try {
                    // With initialize set to true, the class's static initializer runs here,
                    // through the caller's class loader.
                    classes.add((Class<T>) Class.forName(name, true, loader));
                } catch (ClassNotFoundException e) {
                    if (!ignoreOnClassNotFound) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return classes.iterator();
    }
}
