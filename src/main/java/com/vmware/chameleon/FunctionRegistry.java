/*
 * Keeps one shared map from function names to factories. invoke looks up a name, has its factory
 * build a function with the shared context, and runs that function on the given arguments.
 */
package com.vmware.chameleon;

import com.vmware.chameleon.function.FunctionArg;
import com.vmware.chameleon.function.FunctionFactory;
import com.vmware.chameleon.function.FunctionOutput;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class FunctionRegistry {

    /**
     * Creates the single instance on first use; synchronized so two first callers cannot each
     * construct one.
     */
    static synchronized FunctionRegistry getInstance() {
        if (_instance == null) {
            _instance = new FunctionRegistry();
        }

        return _instance;
    }

    /**
     * Copies the current keys into a new array, so later registrations do not change an array
     * already returned.
     */
    String[] getFunctionNames() {
        Set<String> keys = functions.keySet();
        String[] fns = new String[keys.size()];
        keys.toArray(fns);

        return fns;
    }

    /**
     * Returns null when no factory is registered under name, so callers must tell that apart from
     * a function's own output.
     */
    FunctionOutput invoke(String name, FunctionArg[] args)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, JSONException
    {
        FunctionFactory factory = functions.get(name);
        if (factory != null) {
            return factory.create(context).invoke(args);
        }

        return null;
    }

    /**
     * Registering a name that already exists replaces the earlier factory.
     */
    void register(String name, FunctionFactory factory) {
        functions.put(name, factory);
    }

    /**
     * The context is read on every invoke, so it should be set before functions are invoked.
     */
    void setContext(Object context) {
        this.context = context;
    }

    private FunctionRegistry() {
        functions = Collections.synchronizedMap(new HashMap<String, FunctionFactory>());
        context = null;
    }

    private static FunctionRegistry _instance;
    private Object context;
    private Map<String, FunctionFactory> functions;
}
