package com.velnenor.flix.components;

/**
 * Debug helper of one component, created by {@link Component#getDebug()}.
 */
public class ComponentDebug {

    protected final Component mComponent;

    public ComponentDebug(Component component) {
        mComponent = component;
    }
}
