/*
 * Wraps every named Firebase component so that its factory runs inside a trace section labelled
 * with the component name. processRegistrar rebuilds the registrar's list in its original order.
 * It swaps each named component for a copy with a wrapped factory and passes unnamed ones through
 * unchanged. invokeTraced pushes the trace before calling the original factory and pops it
 * afterwards.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

 private static Object invokeTraced(String traceName,
                                        Component<?> component,
                                        ComponentContainer e) {
        // The pop sits in finally, so each push is matched even when the factory throws.
        try {
            FirebaseTrace.pushTrace(traceName);
            return component.getFactory().create(e);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            String traceName = component.getName();
            if (traceName != null) {
                // named components get a factory that runs inside a trace section
                Component traced = component;
                component = traced.withFactory(
                        (e) -> TracedComponentRegistrar.invokeTraced(traceName, traced, e));
            }
            components.add(component);
        }
        return components;
    }
}
