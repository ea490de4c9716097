package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

/**
 * Base class of modifiers, which change a component while added to it. The component it is added
 * to is {@link #getComponent()}; a modifier may also follow another component, its
 * {@link #getTarget() target}.
 */
public abstract class ComponentModifier {

    private final Component mTarget;
    private Component mComponent;

    public ComponentModifier() {
        this(null);
    }

    /**
     * @param target the component this modifier follows, may be null
     */
    public ComponentModifier(Component target) {
        mTarget = target;
    }

    /**
     * The component this modifier follows, or null.
     */
    public Component getTarget() {
        return mTarget;
    }

    /**
     * The component this modifier is added to, or null when it is not added.
     */
    public Component getComponent() {
        return mComponent;
    }

    /**
     * Called by {@link Component#addModifier(ComponentModifier)}.
     */
    public void addTo(Component component) {
        mComponent = component;
        onAddedTo(component);
    }

    /**
     * Called by {@link Component#removeModifier(ComponentModifier)}. The component is still
     * {@link #getComponent()} while {@link #onRemovedFrom(Component)} runs.
     */
    public void removeFrom(Component component) {
        onRemovedFrom(component);
        if (mComponent == component) {
            mComponent = null;
        }
    }

    protected abstract void onAddedTo(Component newComponent);

    protected abstract void onRemovedFrom(Component oldComponent);
}
