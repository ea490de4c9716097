/*
 * Walks a component tree depth first, visiting each parent before its children. It either runs a
 * caller-supplied Call with an int type, or delivers an event to every component that implements
 * Listener.
 */
package com.velnenor.flix.components.util;

import com.velnenor.flix.components.Component;

public class ComponentTreeDispatcher {

    public interface Call {

        void execute(Component component, int type);

    }
    public interface Listener {

        void onEvent(Object eventCode, Object... params);

    }

    public static void dispatch(Component component, Call call) {
        // -1 marks a dispatch with no type.
        dispatch(component, -1, call);
    }

    public static void dispatch(Component component, int type, Call call) {
        call.execute(component, type);
        // The child count is read once before the loop, so children added by a callback during the
        // walk are not visited.
        for (int i = 0, nbrChildren = component.getNbrChildren(); i < nbrChildren; i++) {
            dispatch(component.getChild(i), type, call);
        }
    }

    public static void dispatchEvent(Component component, Object eventCode) {
        // The cast passes params as a null array rather than as an array holding one null element.
        dispatchEvent(component, eventCode, (Object[])null);
    }

    public static void dispatchEvent(Component component, Object eventCode, Object... params) {
        if (component instanceof Listener) {
            ((Listener)component).onEvent(eventCode, params);
        }
        for (int i = 0, nbrChildren = component.getNbrChildren(); i < nbrChildren; i++) {
            dispatchEvent(component.getChild(i), eventCode, params);
        }
    }
}
