/*
 * Keeps a component's change, hierarchy and bounds listeners and tells them of events. Each list
 * is created on the first add of its kind, and every add or remove resets the matching counter
 * from the list size. Each notify method loops over a copy of its list, so a callback can add or
 * remove listeners without breaking the loop. Hierarchy notifications also walk the subtree of the
 * added or removed component for listeners that implement Recursive.
 */
package com.velnenor.flix.components;

import java.util.ArrayList;

/**
 * The listeners registered on one component. Component reads the counters before it builds a
 * notification, so they always equal the number of registered listeners of each kind.
 */
public class ComponentListeners {

    /**
     * Number of registered change listeners.
     */
    int mNbrChangeListeners;

    /**
     * Number of registered hierarchy change listeners.
     */
    int mNbrHierarchyChangeListeners;

    /**
     * Number of registered bounds change listeners.
     */
    int mNbrBoundsChangeListeners;

    /**
     * Each list stays null until a listener of its kind is added. Adding appends without checking,
     * so a listener added twice is told twice; ArrayList.remove takes out only its first
     * occurrence.
     */
    private ArrayList<ChangeListener> mChangeListeners;
    private ArrayList<HierarchyChangeListener> mHierarchyChangeListeners;
    private ArrayList<BoundsChangeListener> mBoundsChangeListeners;

    /**
     * Listener told when a property of the component changes.
     */
    public interface ChangeListener {
        void onNameChanged(Component component, String name);
        void onIdChanged(Component component, int id);
        void onPropertySet(Component component, Object property, Object value);
        void onPropertyRemoved(Component component, Object property, Object value);
        void onVisibilityChanged(Component component, boolean visible);
        void onOrderSet(Component component, float order);
        void onAlphaChanged(Component component, float alpha);
        void onCullingChanged(Component component, boolean culled);
    }

    /**
     * Listener told when a component is added to or removed from the component or any of its
     * descendants.
     */
    public interface HierarchyChangeListener {
        void onComponentAdded(Component component, Component parent);
        void onComponentRemoved(Component component, Component previousParent);

        /**
         * A hierarchy listener that is also told of every descendant of an added or removed
         * component, each with its own parent.
         */
        interface Recursive extends HierarchyChangeListener {
        }
    }

    /**
     * Listener told when the size of the component changes.
     */
    public interface BoundsChangeListener {
        void onSizeChanged(Component component, float width, float height);
    }

    public void addChangeListener(ChangeListener listener) {
        if (mChangeListeners == null) {
            mChangeListeners = new ArrayList<ChangeListener>();
        }
        mChangeListeners.add(listener);
        // The counter is read back from the list size rather than incremented, so it matches the
        // list even when duplicates are added.
        mNbrChangeListeners = mChangeListeners.size();
    }

    public void removeChangeListener(ChangeListener listener) {
        // ArrayList.remove returns false when the listener is not in the list, and the counter is
        // then left alone. For example, with the same listener added twice, one remove brings the
        // count from 2 to 1.
        if (mChangeListeners != null && mChangeListeners.remove(listener)) {
            mNbrChangeListeners = mChangeListeners.size();
        }
    }

    public void addHierarchyChangeListener(HierarchyChangeListener listener) {
        if (mHierarchyChangeListeners == null) {
            mHierarchyChangeListeners = new ArrayList<HierarchyChangeListener>();
        }
        mHierarchyChangeListeners.add(listener);
        mNbrHierarchyChangeListeners = mHierarchyChangeListeners.size();
    }

    public void removeHierarchyChangeListener(HierarchyChangeListener listener) {
        if (mHierarchyChangeListeners != null && mHierarchyChangeListeners.remove(listener)) {
            mNbrHierarchyChangeListeners = mHierarchyChangeListeners.size();
        }
    }

    public void addBoundsChangeListener(BoundsChangeListener listener) {
        if (mBoundsChangeListeners == null) {
            mBoundsChangeListeners = new ArrayList<BoundsChangeListener>();
        }
        mBoundsChangeListeners.add(listener);
        mNbrBoundsChangeListeners = mBoundsChangeListeners.size();
    }

    public void removeBoundsChangeListener(BoundsChangeListener listener) {
        if (mBoundsChangeListeners != null && mBoundsChangeListeners.remove(listener)) {
            mNbrBoundsChangeListeners = mBoundsChangeListeners.size();
        }
    }

    void notifyNameChanged(Component component, String name) {
        // The loop runs over a copy made by changeListeners(). A listener added during these
        // callbacks is not told of this change, and one removed during them is still told.
        for (ChangeListener listener : changeListeners()) {
            listener.onNameChanged(component, name);
        }
    }

    void notifyIdChanged(Component component, int id) {
        for (ChangeListener listener : changeListeners()) {
            listener.onIdChanged(component, id);
        }
    }

    void notifyPropertySet(Component component, Object property, Object value) {
        for (ChangeListener listener : changeListeners()) {
            listener.onPropertySet(component, property, value);
        }
    }

    void notifyPropertyRemoved(Component component, Object property, Object value) {
        for (ChangeListener listener : changeListeners()) {
            listener.onPropertyRemoved(component, property, value);
        }
    }

    void notifyVisibilityChanged(Component component, boolean visible) {
        for (ChangeListener listener : changeListeners()) {
            listener.onVisibilityChanged(component, visible);
        }
    }

    void notifyOrderSet(Component component, float order) {
        for (ChangeListener listener : changeListeners()) {
            listener.onOrderSet(component, order);
        }
    }

    void notifyAlphaChanged(Component component, float alpha) {
        for (ChangeListener listener : changeListeners()) {
            listener.onAlphaChanged(component, alpha);
        }
    }

    void notifyCullingChanged(Component component, boolean culled) {
        for (ChangeListener listener : changeListeners()) {
            listener.onCullingChanged(component, culled);
        }
    }

    void notifyComponentAdded(Component component, Component parent) {
        // Each listener is told of the whole subtree before the next listener hears anything.
        for (HierarchyChangeListener listener : hierarchyChangeListeners()) {
            listener.onComponentAdded(component, parent);
            // A Recursive listener is told of the component first, then of each of its descendants
            // through notifyDescendantsAdded.
            if (listener instanceof HierarchyChangeListener.Recursive) {
                notifyDescendantsAdded(listener, component);
            }
        }
    }

    void notifyComponentRemoved(Component component, Component previousParent) {
        for (HierarchyChangeListener listener : hierarchyChangeListeners()) {
            listener.onComponentRemoved(component, previousParent);
            if (listener instanceof HierarchyChangeListener.Recursive) {
                notifyDescendantsRemoved(listener, component);
            }
        }
    }

    void notifySizeChanged(Component component, float width, float height) {
        // A copy, so a listener may add or remove listeners while being told.
        for (BoundsChangeListener listener : new ArrayList<BoundsChangeListener>(mBoundsChangeListeners)) {
            listener.onSizeChanged(component, width, height);
        }
    }

    /**
     * Walks the subtree depth-first: each child is reported with its direct parent, then its own
     * children are reported before its next sibling. Take A with children B and C, where B has
     * child D. After A itself, the calls are (B, A), (D, B), (C, A). The starting component is not
     * reported here, because the caller has already told the listener about it.
     */
    private static void notifyDescendantsAdded(HierarchyChangeListener listener, Component component) {
        // The child count is read once, before the loop starts.
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            listener.onComponentAdded(child, component);
            notifyDescendantsAdded(listener, child);
        }
    }

    /**
     * Uses the same depth-first order as notifyDescendantsAdded, and each child's previous parent
     * is the component it sits under. The walk reads the children the removed component holds when
     * the call is made.
     */
    private static void notifyDescendantsRemoved(HierarchyChangeListener listener, Component component) {
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            listener.onComponentRemoved(child, component);
            notifyDescendantsRemoved(listener, child);
        }
    }

    /**
     * A new copy is made for each notification, so a callback that changes the list does not
     * affect this loop.
     */
    private ArrayList<ChangeListener> changeListeners() {
        return new ArrayList<ChangeListener>(mChangeListeners);
    }

    /**
     * This copy serves the same purpose for notifyComponentAdded and notifyComponentRemoved.
     */
    private ArrayList<HierarchyChangeListener> hierarchyChangeListeners() {
        return new ArrayList<HierarchyChangeListener>(mHierarchyChangeListeners);
    }
}
