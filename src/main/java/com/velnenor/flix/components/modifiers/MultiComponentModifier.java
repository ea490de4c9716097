package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

import java.util.ArrayList;

/**
 * A modifier that can be added to several components at once, and modifies all of them.
 */
public abstract class MultiComponentModifier extends ComponentModifier {

    private final ArrayList<Component> mComponents = new ArrayList<Component>();

    @Override
    public void addTo(Component component) {
        mComponents.add(component);
        super.addTo(component);
    }

    @Override
    public void removeFrom(Component component) {
        super.removeFrom(component);
        mComponents.remove(component);
    }

    /**
     * The number of components this modifier is added to.
     */
    public int getNbrComponents() {
        return mComponents.size();
    }

    public Component getComponent(int index) {
        return mComponents.get(index);
    }
}
