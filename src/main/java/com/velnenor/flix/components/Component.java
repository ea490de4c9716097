package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velnenor.flix.components.modifiers.ComponentModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Component base class used to define the building blocks that can be added to a
 * Scene.
 * 
 * Component is a class that represents a rectangular visual component that can
 * be drawn on a screen.
 * 
 */
@SuppressLint("WrongCall")
public class Component {

    /**
     * No projection done on this component.
     */
    public static final int PROJECTION_DEFAULT = 0;

    /**
     * The 3D transformation of this component is only applied to the component itself,
     * not to its descendants.
     */
    public static final int PROJECTION_2D = 2;

    /**
     * The component gets its own 3D camera, used for itself and its descendants.
     */
    public static final int PROJECTION_3D = 3;

    /**
     * Position fields did not contain any value.
     */
    public static final int NO_POSITION = Integer.MIN_VALUE;

    /**
     * Edge including the padding.
     */
    public static final int EDGE_OUTER = 0;

    /**
     * Edge of the component itself, excluding the padding.
     */
    public static final int EDGE_OWN = 1;

    /**
     * Edge inside the inner margin.
     */
    public static final int EDGE_INNER = 2;

    /**
     * Alignment to the top.
     */
    public static final float TOP = 0f;

    /**
     * Alignment to the bottom.
     */
    public static final float BOTTOM = 1f;

    /**
     * Alignment to left.
     */
    public static final float LEFT = 0f;

    /**
     * Alignment to the right.
     */
    public static final float RIGHT = 1f;

    /**
     * Alignment to the center.
     */
    public static final float CENTER = 0.5f;

    /**
     * Factor to multiply a normalized float with in order to get the same value
     * it would have been if it was represented in integer ARGB format.
     */
    public static final float FLOAT_TO_ARGB = 255f;

    /**
     * Factor to multiply an integer ARGB value with in order to get the normalized
     * float value.
     */
    public static final float ARGB_TO_FLOAT = 1f / 255f;

    /**
     * Half of the normalized float step that one ARGB unit corresponds to.
     */
    public static final float ARGB_PRECISION = 0.0019607844f;

    /**
     * Whether components are prepared for drawing automatically.
     */
    private static final boolean AUTO_PREPARE_FOR_DRAWING = false;

    /**
     * Constant to indicate that the component does not have an ID.
     */
    public static final int NONE = -1;

    /**
     * The scene that this component is attached to. May be null.
     */
    protected Scene mScene;

    /**
     * The name of this component.
     */
    protected String mName;

    /**
     * The id of this component.
     */
    protected int mId = NONE;

    /**
     * A hash map with properties, or null if the component does not have any
     * properties.
     */
    protected HashMap<Object, Object> mProperties;

    /**
     * The parent of this component, or null if it does not have a parent.
     */
    protected Component mParent;

    /**
     * The child components of this component, or null if it does not have
     * children.
     */
    protected ArrayList<Component> mChildren;

    /**
     * The external margin that is taken into account during layouting and drawing.
     */
    protected RectF mPadding;

    /**
     * The internal margin that is used to adjust where child components should be
     * placed.
     */
    protected RectF mInnerMargin;

    /**
     * The paint that this component is drawn with. May be null, in which case the
     * component is never drawn, but children may be drawn.
     */
    protected Paint mPaint;

    /**
     * The modifiers that have been added, or null if there are no modifiers.
     */
    private ArrayList<ComponentModifier> mModifiers;

    /**
     * The background color's paint, or null if the background color is not used.
     */
    protected Paint mBackgroundPaint;

    /**
     * The camera used for 3D effects.
     */
    protected Camera mCamera3d;

    /**
     * The projection method to use.
     */
    protected int mProjection = PROJECTION_DEFAULT;

    /**
     * The helper class used for debugging.
     */
    protected ComponentDebug mDebug;

    /**
     * The listeners registered on this component.
     */
    protected ComponentListeners mComponentListeners;

    /**
     * Array used for sorted drawing.
     */
    protected Component[] mSorted;

    /**
     * The fast iterator.
     */
    protected ComponentIterator<Component> mFastIterator;

    /**
     * The matrix that was applied during the latest draw call.
     */
    protected Matrix mTransformMatrix;

    /**
     * The area that descendants are culled against, or null if descendants are not culled.
     */
    protected RectF mCullingArea;

    /**
     * The x position property of this component.
     */
    protected float mX;

    /**
     * The y position property of this component.
     */
    protected float mY;

    /**
     * The z position property of this component.
     */
    protected float mZ;

    /**
     * The width of this component.
     */
    protected float mWidth;

    /**
     * The height of this component.
     */
    protected float mHeight;

    /**
     * The x rotation property of this component.
     */
    protected float mRotationX;

    /**
     * The y rotation property of this component.
     */
    protected float mRotationY;

    /**
     * The z rotation property of this component.
     */
    protected float mRotationZ;

    /**
     * The x pivot point property of this component.
     */
    protected float mPivotX;

    /**
     * The y pivot point property of this component.
     */
    protected float mPivotY;

    /**
     * The z pivot point property of this component.
     */
    protected float mPivotZ;

    /**
     * The x scaling property of this component.
     */
    protected float mScalingX;

    /**
     * The y scaling property of this component.
     */
    protected float mScalingY;

    /**
     * The descendant alpha property of this component.
     */
    protected float mDescendantAlpha;

    /**
     * The order property of this component.
     */
    protected float mOrder;

    /**
     * True if this component should keep its transform matrix updated while
     * drawing.
     */
    protected boolean mKeepTransformMatrix;

    /**
     * True if this component affects the drawing state of descendants, i.e. has 3D
     * projection, descendant alpha or culls its descendants.
     */
    protected boolean mAffectsDrawingState;

    /**
     * True if the component has a non-zero rotation around any axis.
     */
    protected boolean mRotated;

    /**
     * True if the component should be scaled, setting the scaling properties will
     * set this flag.
     */
    protected boolean mScaled;

    /**
     * True if this component has child clipping enabled.
     */
    protected boolean mClippingEnabled;

    /**
     * True if high quality drawing is requested for this component.
     */
    protected boolean mHighQuality;

    /**
     * True if the component is transparent, i.e. not drawn. Note that
     * descendants may still be drawn.
     */
    protected boolean mTransparent;

    /**
     * True if the child components should be sorted before being drawn.
     */
    protected boolean mChildSortingEnabled;

    /**
     * True if this component is culled, i.e. the component itself or one of its
     * ancestors is outside of the drawing area.
     */
    protected boolean mCulled;

    /**
     * True if culling is enabled for this component. Put false if the component
     * should never be culled.
     */
    protected boolean mCullingEnabled;

    /**
     * True if high precision culling should be used.
     */
    protected boolean mPreciseCulling;

    /**
     * True if the component is set to visible via {@link #setVisible(boolean)},
     * note that the value of this flag does not necessarily determine if it is
     * visible, it only depends on its state and its ancestors' state. Use
     * {@link #isVisible()} to determine if the component and its hierarchy is
     * visible.
     */
    protected boolean mSetToVisible;

    /**
     * True if this component is currently visible, i.e. it is set to visible
     * and all its ancestors are set to visible.
     */
    protected boolean mVisible;

    /**
     * True if the component itself was culled the last time it was drawn,
     * regardless of its ancestors.
     */
    protected boolean mSetToCulled;

    /**
     * True if this component is mirrored.
     */
    protected boolean mLayoutMirrored;

    /**
     * True if mirroring of this component should be prevented.
     */
    protected boolean mPreventLayoutMirroring;

    /**
     * The x coordinate that the component had on screen the last time it was drawn.
     */
    protected int mDrawnLeft;

    /**
     * The y coordinate that the component had on screen the last time it was drawn.
     */
    protected int mDrawnTop;

    /**
     * Create a new instance of a Component belonging to the specified scene.
     * 
     * @param scene the scene that this component belongs to.
     */
    public Component(Scene scene) {
        mScene = scene;
        mPadding = new RectF();
        mSetToVisible = true;
        mVisible = true;
        mPivotX = CENTER;
        mPivotY = CENTER;
        mScalingX = 1f;
        mScalingY = 1f;
        mDescendantAlpha = 1f;
        // No paint exists yet, so the component itself is not drawn until prepareForDrawing or
        // setPaint.
        mTransparent = true;
        // MIN_VALUE marks a component that has never been drawn.
        mDrawnLeft = Integer.MIN_VALUE;
        mDrawnTop = Integer.MIN_VALUE;
    }

    /**
     * Returns the scene that this component is attached to.
     * 
     * @return the scene
     */
    public final Scene getScene() {
        return mScene;
    }

    /**
     * Sets the name of this component.
     * 
     * @param name the name to set on this component
     */
    public void setName(String name) {
        mName = name;
        // The name is stored and listeners are notified even when the value is unchanged.
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyNameChanged(this, name);
        }
    }

    /**
     * gets the name of this component.
     * 
     * @return the name
     */
    public final String getName() {
        return mName;
    }

    /**
     * Sets the id of this component.
     * 
     * @param id the id to set on this component
     */
    public void setId(int id) {
        mId = id;
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyIdChanged(this, id);
        }
    }

    /**
     * gets the id of this component.
     * 
     * @return the id
     */
    public final int getId() {
        return mId;
    }

    /**
     * Sets the specified property to null.
     * This is the same as calling {@link Component#setProperty(Object, Object)} and
     * giving the value as null.
     * 
     * @param property the property to set
     * @see #setId(int)
     */
    public void setProperty(Object property) {
        setProperty(property, null);
    }

    /**
     * Sets the specified property to a certain value.
     * 
     * The properties can be used to find components with a certain property, they are used when calling
     * {@link Component#findByProperty(Object)} using the property as key.
     * 
     * @param property the property to set
     * @param value the value to set for the given property
     * @see Component#setId(int)
     */
    public void setProperty(Object property, Object value) {
        if (mProperties == null) {
            mProperties = new HashMap<Object, Object>();
        }
        // A null value still counts as set: hasProperty and the default-taking getProperty both
        // report it.
        mProperties.put(property, value);
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyPropertySet(this, property, value);
        }
    }

    /**
     * Gets the specified property.
     * @param property the property to get
     * @return the value of the property, null if it has not been set
     */
    public Object getProperty(Object property) {
        return mProperties != null ? mProperties.get(property) : null;
    }

    /**
     * Gets the specified property.
     * @param property the property to get
     * @param <T> the type of the property
     * @param propertyClass the class of the property
     * @return the value of the property, null if it has not been set
     */
    public <T> T getProperty(Object property, Class<T> propertyClass) {
        // The cast is unchecked, so a wrong type surfaces as a ClassCastException where the result
        // is assigned.
        return (T)getProperty(property);
    }

    /**
     * Gets the specified property or a default value is the property has not been set.
     * 
     * @param property the property to get
     * @param defaultValue the default value to use if the property has not been set
     * @return the value of the property, or the default value if it has not been set
     */
    public Object getProperty(Object property, Object defaultValue) {
        // containsKey separates a stored null from an absent key, so a stored null is returned
        // instead of the default.
        return mProperties != null && mProperties.containsKey(property) ? mProperties.get(property) : defaultValue;
    }

    /**
     * Check if a property has been set.
     * @param property the property to check
     * @return true if the property has been set, false if not
     */
    public boolean hasProperty(Object property) {
        return mProperties != null && mProperties.containsKey(property);
    }

    /**
     * Removes a property that was previously set on this component.
     * 
     * @param property the property to remove
     * @return the value of the property that was removed, or null if the property has not been set
     */
    public Object removeProperty(Object property) {
        Object value = null;
        if (mProperties != null && mProperties.containsKey(property)) {
            // Listeners are only notified when the key existed, including when the stored value
            // was null.
            value = mProperties.remove(property);
            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyPropertyRemoved(this, property, value);
            }
        }
        return value;
    }

    /**
     * Add a child component to the collection of child components. This child will be
     * drawn before the current set of children.
     * @param child the child to be added
     * @see #addChild(Component)
     * @see #addChildAfter(Component, Component)
     * @see #addChildBefore(Component, Component)
     * @see #addChildAt(int, Component)
     */
    public void addChildFirst(Component child) {
        addChildAt(0, child);
    }

    /**
     * Add a child before a specified component.
     * @param before the child to add the new child before
     * @param child the child to add
     * @return true if adding the child succeeded
     * @see #addChild(Component)
     * @see #addChildAfter(Component, Component)
     * @see #addChildFirst(Component)
     * @see #addChildAt(int, Component)
     */
    public boolean addChildBefore(Component before, Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(before);
            if (index != -1) {
                addChildAt(index, child);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a child after a specified component.
     * @param after the child to add the new child after
     * @param child the child to add
     * @return true if adding the child succeeded
     * @see #addChild(Component)
     * @see #addChildBefore(Component, Component)
     * @see #addChildFirst(Component)
     * @see #addChildAt(int, Component)
     */
    public boolean addChildAfter(Component after, Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(after);
            if (index != -1) {
                addChildAt(index + 1, child);
                return true;
            }
        }
        return false;
    }

    /**
     * Add a child component at a specified index of the collection of children.
     * Note: A component cannot be added at an index greater than the current
     * number of components.
     * @param index index at which the specified child component should be
     *  added, where a 0 value means that the component will be drawn first
     * @param child the child component
     * @see #addChild(Component)
     * @see #addChildFirst(Component)
     * @see #addChildBefore(Component, Component)
     * @see #addChildAfter(Component, Component)
     */
    public void addChildAt(int index, Component child) {
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child.");
        }
        // A component can have only one parent at a time. It must be removed before it is added
        // elsewhere.
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent.");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        // ArrayList.add throws IndexOutOfBoundsException for an index above the size. The list has
        // already been created at that point.
        mChildren.add(index, child);
        childAdded(index, child);
    }

    /**
     * Add a child component at the end of the collection of children.
     * @param child child component to add
     * @see #addChildFirst(Component)
     * @see #addChildBefore(Component, Component)
     * @see #addChildAfter(Component, Component)
     * @see #addChildAt(int, Component)
     */
    public void addChild(Component child) {
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child.");
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent.");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(child);
        childAdded(mChildren.size() - 1, child);
    }

    /**
     * Remove a child component from the collection of children.
     * @param index index of the child component to remove
     * @return the child that was removed
     */
    public Component removeChildAt(int index) {
        if (mChildren != null) {
            // ArrayList.remove throws for an out-of-range index when the list exists. A missing
            // list gives null.
            Component child = mChildren.remove(index);
            if (child != null) {
                childRemoved(index, child);
                return child;
            }
        }
        return null;
    }

    /**
     * Removes the provided child if it has been already added.
     * 
     * @param child child to be removed.
     * @return index of the removed child, -1 if not present.
     */
    public int removeChild(Component child) {
        if (mChildren != null) {
            final int index = mChildren.indexOf(child);
            if (index != -1) {
                mChildren.remove(index);
                childRemoved(index, child);
                return index;
            }
        }
        return -1;
    }

    /**
     * Replace a child component with another.
     * 
     * @param replace the child component to be replaced
     * @param with the new component to add
     * @return true if removing the child that should be replaced succeeded, false if not.
     */
    public boolean replaceChild(Component replace, Component with) {
        if (mChildren != null) {
            int index = mChildren.indexOf(replace);
            if (index != -1) {
                replaceChildAt(index, with);
                return true;
            }
        }
        return false;
    }

    /**
     * Replace a child at a specified index.
     * @param index the index to replace
     * @param with the new component to add
     * @return the old child component that was replaced, or null if there was no such component
     */
    public Component replaceChildAt(int index, Component with) {
        Component child = null;
        if (mChildren != null) {
            // The old child is detached before the new one is attached, so listeners see a removal
            // and then an addition at the same index.
            child = mChildren.set(index, with);
            childRemoved(index, child);
            childAdded(index, with);
        }
        return child;
    }

    /**
     * Removes all children of this component (if any).
     * The children are only removed from this component directly, i.e. not recursively.
     */
    public void clear() {
        if (mChildren != null) {
            // Removing from the end shifts no element, so each index passed to childRemoved is the
            // slot the child held.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                Component child = mChildren.remove(i);
                childRemoved(i, child);
            }
            // The list is nulled rather than emptied, so a later add creates a new list.
            mChildren = null;
        }
    }

    /**
     * Clears this component recursively from all its descendants.
     */
    public void clearAllDescendants() {
        if (mChildren != null) {
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                Component child = mChildren.remove(i);
                childRemoved(i, child);
                // The child is detached before it is cleared, so removals deeper down notify only
                // the child's own listeners, not this component's.
                child.clearAllDescendants();
            }
            mChildren = null;
        }
    }

    /**
     * Removes this component from its parent, if any.
     * 
     * @return true if the component was successfully removed, or false it
     *         it did not have a parent
     */
    public boolean removeFromScene() {
        if (mParent != null) {
            // Detaches from any parent, whether or not that parent is the scene.
            mParent.removeChild(this);
            return true;
        }
        return false;
    }

    /**
     * Called when a child has been added to this component.
     * 
     * @param index The index of the added component.
     * @param child the added component.
     */
    protected void childAdded(int index, Component child) {
        // mParent must be set first, because updateVisibility reads the parent's visibility.
        child.mParent = this;
        child.updateVisibility();
        // The child's own hook runs before the listeners of this component and its ancestors are
        // told.
        child.onAddedTo(this);
        componentAdded(child, this);
    }

    /**
     * Called when a child has been removed from this component.
     * 
     * @param index removed child index
     * @param child component that has been removed from this one.
     */
    protected void childRemoved(int index, Component child) {
        // Without a parent, the child's visibility falls back to its own flag.
        child.mParent = null;
        child.updateVisibility();
        child.onRemovedFrom(this);
        componentRemoved(child, this);
    }

    /**
     * A component has been added to another component, in this or any child in the hierarchy. 
     * Notifies the hierarchy change listeners of this component and its ancestors.
     * 
     * @param child
     * @param addedTo
     */
    protected void componentAdded(Component child, Component addedTo) {
        // Walks up through every ancestor, notifying each one that has hierarchy listeners.
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentAdded(child, addedTo);
        }
        if (mParent != null) {
            mParent.componentAdded(child, addedTo);
        }
    }

    /**
     * A component has been removed from another component, in this or any child in the hierarchy. 
     * Notifies the hierarchy change listeners of this component and its ancestors.
     * 
     * @param child
     * @param removedFrom
     */
    protected void componentRemoved(Component child, Component removedFrom) {
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentRemoved(child, removedFrom);
        }
        if (mParent != null) {
            mParent.componentRemoved(child, removedFrom);
        }
    }

    /**
     * Get the child component located at a specified index. The index of a child component depends on the order
     * in which the child component was added.
     * @param index zero-based index of the child component
     * @return the child component located at the specified index
     * @see #addChildAt(int, Component)
     * @see #addChildFirst(Component)
     * @see #addChild(Component)
     */
    public Component getChild(int index) {
        if (mChildren == null) {
            throw new IndexOutOfBoundsException("Component has no children.");
        }
        return mChildren.get(index);
    }

    /**
     * Get the index of a specified child component
     * @param child the child component to get an index for
     * @return the index of the specified child component, or -1 if it does not have an index
     */
    public int getChildIndex(Component child) {
        // getIndexInParent only calls this on a parent, whose list exists while the child stays
        // attached, because clearing and removal detach the child.
        return mChildren.indexOf(child);
    }

    /**
     * Get the index of this child component, or -1 if it does not have a parent
     * @return the index of this component in the parents collection of children, or -1 if there is no parent
     */
    public int getIndexInParent() {
        return mParent != null ? mParent.getChildIndex(this) : -1;
    }

    /**
     * Find the first descendant with the specified name.
     * The direct children are tried first, then the children are recursively tried in order.
     * 
     * @param name the name to match
     * @return the component found, or null if not found, or the specified name is null
     */
    public Component findByName(String name) {
        if (name != null) {
            Component result;
            int nbrChildren = mChildren != null ? mChildren.size() : 0;
            // Direct children are checked first, then each child's subtree depth-first. A deep
            // match under the first child wins over a grandchild of the second, but only after
            // every direct child has been checked.
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i);
                if (name.equals(result.mName)) {
                    return result;
                }
            }
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i).findByName(name);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Find the first descendant with the specified name.
     * 
     * @param name the name to match
     * @param <T> the type of the component to find
     * @param componentClass the class of the component to find
     * @return the component found, or null if not found
     */
    public <T extends Component> T findByName(String name, Class<T> componentClass) {
        return (T)findByName(name);
    }

    /**
     * Find an ancestor component with the specified name.
     * Starts at the parent and traverses upwards.
     * 
     * @param name the name to match
     * @return the component found, or null if not found, or the specified name is null
     */
    public Component findAncestorByName(String name) {
        if (name != null) {
            for (Component parent = mParent; parent != null; parent = parent.mParent) {
                if (name.equals(parent.mName)) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Find the first descendant with the specified id.
     * The direct children are tried first, then the children are recursively tried in order.
     * 
     * @param id the id to match
     * @return the component found, or null if not found, or if the specified id is NONE
     */
    public Component findById(int id) {
        // NONE is the default id of every component, so searching for it would match the first
        // child that has no id.
        if (id != NONE) {
            Component result;
            int nbrChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i);
                if (id == result.mId) {
                    return result;
                }
            }
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i).findById(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Find the first descendant with the specified id.
     * The direct children are tried first, then the children are recursively tried in order.
     * 
     * @param id the id to match
     * @param <T> the type of the component to find
     * @param componentClass the class of the component to find
     * @return the component found, or null if not found
     */
    public <T extends Component> T findById(int id, Class<T> componentClass) {
        return (T)findById(id);
    }

    /**
     * Find an ancestor component with the specified id.
     * 
     * @param id the id to match
     * @return the component found, or null if not found, or if the specified id is NONE
     */
    public Component findAncestorById(int id) {
        if (id != NONE) {
            for (Component parent = mParent; parent != null; parent = parent.mParent) {
                if (id == parent.mId) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Find the first descendant with the specified property.
     * The direct children are tried first, then the children are recursively tried in order.
     * 
     * @param property the property to check
     * @return the component found, or null if not found, or if the provided property is null
     */
    public Component findByProperty(Object property) {
        if (property != null) {
            Component result;
            int nbrChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i);
                if (result.hasProperty(property)) {
                    return result;
                }
            }
            for (int i = 0; i < nbrChildren; i++) {
                result = mChildren.get(i).findByProperty(property);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Find the first descendant with the specified property.
     * The direct children are tried first, then the children are recursively tried in order.
     * 
     * @param property the property to check
     * @param <T> the type of the component to find
     * @param componentClass the class of the component to find
     * @return the component found, or null if not found
     */
    public <T extends Component> T findByProperty(Object property, Class<T> componentClass) {
        return (T)findByProperty(property);
    }

    /**
     * Find an ancestor component with the specified property.
     * 
     * @param property the property to check
     * @return the component found, or null if not found, or if the provided property is null
     */
    public Component findAncestorByProperty(Object property) {
        if (property != null) {
            for (Component parent = mParent; parent != null; parent = parent.mParent) {
                if (parent.hasProperty(property)) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if this component has child components.
     * 
     * @return true if this component has child components and false if not.
     */
    public boolean hasChildren() {
        return mChildren != null && !mChildren.isEmpty();
    }

    /**
     * Returns the number of children this component has.
     * @return the number of children
     */
    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Returns the parent of this component.
     * 
     * @return the parent component
     */
    public final Component getParent() {
        return mParent;
    }

    /**
     * Returns true if this component is an ancestor of the supplied component.
     * 
     * @param child the component to check
     * @return true if this component is an ancestor of the supplied one
     * @see #isDescendantOf(Component) 
     */
    public boolean isAncestorOf(Component child) {
        return child.isDescendantOf(this);
    }

    /**
     * Returns true if this component is a descendant of the supplied component, i.e. this component has another
     * component as one of its ancestors.
     * 
     * @param ancestor the ancestor component to check
     * @return true if this component is the supplied component's descendant
     * @see #isAncestorOf(Component) 
     */
    public boolean isDescendantOf(Component ancestor) {
        for (Component parent = mParent; parent != null; parent = parent.mParent) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a sorted list of the children of this component.
     * It is a shallow copy of the children so changes to the list of children
     * will not affect this list but changes to the children themselves will. 
     * @return A List including the sorted children.
     */
    public List<Component> getChildrenSorted() {
        if (mChildren == null) {
            return new ArrayList<Component>();
        }
        sortChildren();
        Component[] sorted = mSorted;
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        List<Component> children = new ArrayList<Component>(nbrChildren);
        for (int i = 0; i < nbrChildren; i++) {
            children.add(sorted[i]);
        }
        Arrays.fill(mSorted, null);
        return children;
    }

    /**
     * Returns true if the scene of this component is one of its ancestors.
     * @return true if this component is attached to its scene and
     *  false if not.
     */
    public boolean isAddedToScene() {
        for (Component parent = mParent; parent != null; parent = parent.mParent) {
            // The scene must be a proper ancestor. The scene component itself returns false.
            if (parent == mScene) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the x,y + z translation of this component.
     * 
     * @param x new x-translation value
     * @param y new y-translation value
     * @param z new z-translation value
     */
    public void setPosition(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    /**
     * Set the x,y translation of this component.
     * 
     * @param x new x-translation value
     * @param y new y-translation value
     */
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * Set the x,y position of this component, given for the specified pivot point.
     * 
     * @param x new x-translation value
     * @param y new y-translation value
     * @param pivotX normalized x pivot point that the position refers to
     * @param pivotY normalized y pivot point that the position refers to
     */
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        // Uses the padded size. Example: width 100, pivot 0.5 and x = 20 given for the left edge
        // (pivotX 0) give mX = 20 + 0.5 * 100 = 70.
        mX = x - (pivotX - mPivotX) * getWidth();
        mY = y - (pivotY - mPivotY) * getHeight();
    }

    /**
     * Set the x,y position of this component, given for the specified pivot point and edge.
     * 
     * @param x new x-translation value
     * @param y new y-translation value
     * @param pivotX normalized x pivot point that the position refers to
     * @param pivotY normalized y pivot point that the position refers to
     * @param layout the edge to layout with
     */
    public void setPosition(float x, float y, float pivotX, float pivotY, int layout) {
        // Same as above, using the width and height of the chosen edge.
        mX = x - (pivotX - mPivotX) * getWidth(layout);
        mY = y - (pivotY - mPivotY) * getHeight(layout);
    }

    /**
     * Set the x translation property of this component.
     * 
     * @param x the new x-translation value
     */
    public void setX(float x) {
        mX = x;
    }

    /**
     * Set the y translation property of this component.
     * 
     * @param y the new y-translation value
     */
    public void setY(float y) {
        mY = y;
    }

    /**
     * Set the z translation property of this component.
     * 
     * @param z the new z-translation value
     */
    public void setZ(float z) {
        mZ = z;
    }

    /**
     * Translates this component with the specified vector. 
     * 
     * @param x the x translation value
     * @param y the y translation value
     */
    public void move(float x, float y) {
        mX += x;
        mY += y;
    }

    /**
     * Translates this component's z component with the supplied value.
     * 
     * @param z the z translation value
     */
    public void moveZ(float z) {
        mZ += z;
    }

    /**
     * Translate all children of this component.
     *
     * @param x the x translation value
     * @param y the y translation value
     */
    public void moveChildren(float x, float y) {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            mChildren.get(i).move(x, y);
        }
    }

    /**
     * Translate all children of this component.
     *
     * @param z the z translation value
     */
    public void moveChildrenZ(float z) {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            mChildren.get(i).moveZ(z);
        }
    }

    /**
     * Get the current x position. The position depends on the pivot point.
     * 
     * @return the x position
     */
    public float getX() {
        return mX;
    }

    /**
     * Get the current y position. The position depends on the pivot point.
     * 
     * @return the y position
     */
    public float getY() {
        return mY;
    }

    /**
     * Get the current z position. The position depends on the pivot point.
     * 
     * @return the z position
     */
    public float getZ() {
        return mZ;
    }

    /**
     * Get the x component of a point with a normalized x position.
     * A position of 0.5 will get the x center of this component.
     * 
     * @param normalizedX the normalized x position
     * @return the point's x position
     */
    public float getPointX(float normalizedX) {
        // Relative to the pivot and including padding. Example: width 100 and pivot 0.5 give -50
        // for 0 and 50 for 1.
        return (normalizedX - mPivotX) * getWidth();
    }

    /**
     * Get the y component of a point with a normalized y position.
     * A position of 0.5 will get the y center of this component.
     * 
     * @param normalizedY the normalized y position
     * @return the point's y position
     */
    public float getPointY(float normalizedY) {
        return (normalizedY - mPivotY) * getHeight();
    }

    /**
     * Get the x component of a point with a normalized x position relative to the specified edge.
     * 
     * @param normalizedX the normalized x position
     * @param layout the edge to layout with
     * @return the point's x position
     */
    public float getPointX(float normalizedX, int layout) {
        // Start from the padded left edge, relative to the pivot.
        float x = -mPivotX * getWidth();
        if (layout == EDGE_INNER) {
            // Example: width 100, no padding, pivot 0, inner margins 10 left and right, and
            // normalizedX 0.5 give 10 + 0.5 * 80 = 50.
            x = x + mPadding.left + getInnerMargin().left + normalizedX * getWidth(EDGE_INNER);
        } else if (layout == EDGE_OWN) {
            x = x + mPadding.left + normalizedX * mWidth;
        } else {
            // Any other layout value is handled as EDGE_OUTER.
            x = getPointX(normalizedX);
        }
        return x;
    }

    /**
     * Get the y component of a point with a normalized y position relative to the specified edge.
     * 
     * @param normalizedY the normalized y position
     * @param layout the edge to layout with
     * @return the point's y position
     */
    public float getPointY(float normalizedY, int layout) {
        float y = -mPivotY * getHeight();
        if (layout == EDGE_INNER) {
            y = y + mPadding.top + getInnerMargin().top + normalizedY * getHeight(EDGE_INNER);
        } else if (layout == EDGE_OWN) {
            y = y + mPadding.top + normalizedY * mHeight;
        } else {
            y = getPointY(normalizedY);
        }
        return y;
    }


    /**
     * Get the world x position. The world position contains the translations of all ancestors.
     * 
     * @return the x position including all ancestors' translations
     */
    public float getWorldX() {
        return getWorldX(null);
    }

    /**
     * Get the world y position. The world position contains the translations of all ancestors.
     * 
     * @return the y position including all ancestors' translations
     */
    public float getWorldY() {
        return getWorldY(null);
    }

    /**
     * Get the world z position. The world position contains the translations of all ancestors.
     * 
     * @return the z position including all ancestors' translations
     */
    public float getWorldZ() {
        return getWorldZ(null);
    }

    /**
     * Get the x position relative to the supplied ancestor.
     * 
     * @param root the component in this component's ancestor hierarchy.
     *        If null, this is treated the same as getWorldX().
     * @return the x position in the root's coordinate system
     */
    public float getWorldX(Component root) {
        // Sums translations only; scaling, rotation and pivots are ignored, and the root's own x
        // is left out. Example: x 10 in a parent at 5 under a root at 100 gives 15 relative to the
        // root and 115 with null.
        float p = mX;
        Component component = mParent;
        while (component != root) {
            if (component == null) {
                // Reaching the top without meeting the root means the root is not an ancestor.
                throw new IllegalArgumentException("Supplied root is not an ancestor of this component");
            }
            p += component.mX;
            component = component.mParent;
        }
        return p;
    }

    /**
     * Get the y position relative to the supplied ancestor.
     * 
     * @param root the component in this component's ancestor hierarchy.
     *        If null, this is treated the same as getWorldY().
     * @return the y position in the root's coordinate system
     */
    public float getWorldY(Component root) {
        float p = mY;
        Component component = mParent;
        while (component != root) {
            if (component == null) {
                throw new IllegalArgumentException("Supplied root is not an ancestor of this component");
            }
            p += component.mY;
            component = component.mParent;
        }
        return p;
    }

    /**
     * Get the z position relative to the supplied ancestor.
     * 
     * @param root the component in this component's ancestor hierarchy.
     *        If null, this is treated the same as getWorldZ().
     * @return the z position in the root's coordinate system
     */
    public float getWorldZ(Component root) {
        float p = mZ;
        Component component = mParent;
        while (component != root) {
            if (component == null) {
                throw new IllegalArgumentException("Supplied root is not an ancestor of this component");
            }
            p += component.mZ;
            component = component.mParent;
        }
        return p;
    }

    /**
     * Set the size of this component in pixels.
     * 
     * @param width desired width in pixels
     * @param height desired height in pixels
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
        if (mComponentListeners != null && mComponentListeners.mNbrBoundsChangeListeners != 0) {
            mComponentListeners.notifySizeChanged(this, width, height);
        }
    }

    /**
     * Set the width of this component in pixels.
     * 
     * @param pixels desired width in pixels
     */
    public void setWidth(float pixels) {
        setSize(pixels, mHeight);
    }

    /**
     * Set the height of this component in pixels.
     * 
     * @param pixels desired height in pixels
     */
    public void setHeight(float pixels) {
        setSize(mWidth, pixels);
    }

    /**
     * Set the size of this component in DP. 
     * 
     * @param width desired width in DP
     * @param height desired height in DP
     */
    public void setSizeDp(float width, float height) {
        assertContext();
        DisplayMetrics displayMetrics = mScene.getContext().getResources().getDisplayMetrics();
        // Example: 100 dp at density 2 gives 200 px. assertContext throws without a scene context.
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
        setSize(width, height);
    }

    /**
     * Set the size of this component from dimension resources.
     * 
     * @param widthResId resource id for the width dimen to use for width
     * @param heightResId resource id for the height dimen to use for height
     */
    public void setSizeDimen(int widthResId, int heightResId) {
        assertContext();
        Resources resources = mScene.getContext().getResources();
        setSize(resources.getDimension(widthResId), resources.getDimension(heightResId));
    }

    /**
     * Set the size of this component to enclose all direct and indirect children of this node.
     * This operations can be time consuming if there are many levels in the component tree and
     * it will not update automatically. To do so the method must be called again for each frame.
     */
    public void setSizeToDescendants() {
        RectF bounds = measureBounds(false, true);
        // Only width and height are kept, so the offset of the bounds is dropped. With no visible
        // children, -MAX minus MAX overflows to negative infinity.
        setSize(bounds.width(), bounds.height());
    }

    /**
     * Sets the size to the parent.
     *
     * @throws IllegalStateException if component has no parent.
     */
    public void setSizeToParent() {
        setSizeToParent(false);
    }

    /**
     * Sets the size to match the parent and optionally take on margins and paddings.
     * 
     * @param copyMarginsPaddings copy margins and padding from parent.
     * @throws IllegalStateException if component has no parent.
     */
    public void setSizeToParent(boolean copyMarginsPaddings) {
        Component parent = getParent();
        if (parent == null) {
            throw new IllegalStateException("Trying to set size to parent, but component has no parent.");
        }
        setSizeTo(parent, copyMarginsPaddings);
    }

    /**
     * Sets the size to match another component, without copying margins and paddings.
     * 
     * @param size the component to get the size from.
     */
    public void setSizeTo(Component size) {
        setSizeTo(size, false);
    }

    /**
     * Sets the size to match another component.
     * 
     * @param size the component to get the size from.
     * @param copyMarginsPaddings should we also take margins & paddings?
     * @throws IllegalStateException if supplied component is null.
     */
    public void setSizeTo(Component size, boolean copyMarginsPaddings) {
        if (size == null) {
            throw new IllegalStateException("Trying to set size to null component.");
        }
        setSize(size.getWidth(), size.getHeight());
        if (copyMarginsPaddings) {
            setInnerMargin(size.getInnerMargin());
            setPadding(size.getPadding());
        }
    }

    /**
     * Set the size to fit a specified width, adjusting the height to keep it as
     * the original aspect ratio.
     * 
     * @param width the width to fit
     */
    public void setSizeToFitWidth(float width) {
        setSizeToFit(width, Float.POSITIVE_INFINITY, false);
    }

    /**
     * Set the size to fit a specified height, adjusting the width to keep it as
     * the original aspect ratio.
     * 
     * @param height the height to fit
     */
    public void setSizeToFitHeight(float height) {
        setSizeToFit(Float.POSITIVE_INFINITY, height, false);
    }

    /**
     * Set the size to fit a specified width and height, keeping the aspect ratio. If specified width or height
     * is {@link Float#POSITIVE_INFINITY}, it is treated as a value large enough to
     * having no impact whether the component will fit. If the component has no size, the
     * size is set directly.
     * 
     * @param width the width to fit
     * @param height the height to fit
     * @param overflow true to cover the specified size, false to fit inside it
     */
    public void setSizeToFit(float width, float height, boolean overflow) {
        // The target is copied directly only when both sizes are zero.
        if (mWidth == 0f && mHeight == 0f) {
            setSize(width, height);
        } else {
            // Uses the own size without padding, unlike setScalingToFit. Example: 200 x 100 fitted
            // into 100 x infinity without overflow gives sx 0.5, sy infinity and s 0.5, so 100 x
            // 50.
            final float sx = width / mWidth;
            final float sy = height / mHeight;
            final float s = overflow ? Math.max(sx, sy) : Math.min(sx, sy);
            setSize(mWidth * s, mHeight * s);
        }
    }

    /**
     * Get the width of this component in pixels. The width includes padding.
     * 
     * @return width in pixels
     */
    public final float getWidth() {
        return mWidth + mPadding.left + mPadding.right;
    }

    /**
     * Get the height of this component in pixels. The height includes padding.
     * 
     * @return height in pixels
     */
    public final float getHeight() {
        return mHeight + mPadding.top + mPadding.bottom;
    }

    /**
     * Get the width of this component in pixels for a specific edge.
     * 
     * @param layout the edge to use
     * @return width in pixels
     */
    public float getWidth(int layout) {
        if (layout == EDGE_OWN) {
            return mWidth;
        } else if (layout == EDGE_INNER) {
            // Inner margins are taken from the own width, not the padded one. The result is not
            // clamped, so large margins give a negative width. The margin rect is created on first
            // use.
            RectF p = getInnerMargin();
            return mWidth - p.left - p.right;
        }
        // Any unknown layout value gives the padded width.
        return getWidth();
    }

    /**
     * Get the height of this component in pixels for a specific edge.
     * 
     * @param layout the edge to use
     * @return height in pixels
     */
    public float getHeight(int layout) {
        if (layout == EDGE_OWN) {
            return mHeight;
        } else if (layout == EDGE_INNER) {
            RectF p = getInnerMargin();
            return mHeight - p.top - p.bottom;
        }
        return getHeight();
    }

    /**
     * Get the width of this component in pixels, after scaling is applied.
     * @return the transformed width in pixels
     */
    public final float getTransformedWidth() {
        return getWidth() * mScalingX;
    }

    /**
     * Get the height of this component in pixels, after scaling is applied.
     * @return the transformed height in pixels
     */
    public final float getTransformedHeight() {
        return getHeight() * mScalingY;
    }

    /**
     * Set whether this component should be visible or not. Note that if all ancestors are not visible,
     * this component will be invisible even if its visibility is set to true.
     *
     * @param visible true for visible (default), false for invisible
     */
    public void setVisible(boolean visible) {
        // Only a change propagates, so repeated calls notify no one.
        if (visible != mSetToVisible) {
            mSetToVisible = visible;
            updateVisibility();
        }
    }

    /**
     * Returns whether this component is set to visible using the {@link #setVisible(boolean)} method.
     * Note that this can differ from the actual visibility if one or more ancestors are invisible.
     * 
     * @return the visibility set via the {@link #setVisible(boolean)} method
     */
    public final boolean isSetToVisible() {
        return mSetToVisible;
    }

    /**
     * Returns whether this component is visible or not. Note that this is different
     * from {@link #isSetToVisible()} if any ancestor is not visible.
     * 
     * @return the actual visibility
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Update visibility state.
     */
    protected void updateVisibility() {
        boolean visible;
        if (mParent != null) {
            // Visible only if set visible and the parent is actually visible, which covers all
            // ancestors.
            visible = mSetToVisible && mParent.mVisible;
        } else {
            visible = mSetToVisible;
        }
        if (visible != mVisible) {
            visibilityChanged(visible);
        }
    }

    /**
     * Update visibility state and recursively call visibilityChanged on all
     * descendants that also changed their visible state.
     *
     * @param visible true iff the component is visible.
     */
    protected void visibilityChanged(boolean visible) {
        // Stored before notifying and before descending, so listeners and children read the new
        // value.
        mVisible = visible;
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyVisibilityChanged(this, visible);
        }
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = mChildren.get(i);
            boolean childVisible = visible && child.mSetToVisible;
            // Children whose visible state does not change are skipped along with their subtrees.
            if (childVisible != child.mVisible) {
                child.visibilityChanged(childVisible);
            }
        }
    }

    /**
     * Sets the order in which this component is drawn relative to its siblings.
     * 
     * @param order the order to draw in, lower values will be drawn first
     */
    public final void setOrder(float order) {
        mOrder = order;
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyOrderSet(this, order);
        }
    }

    /**
     * Get the order in which this component is drawn relative to its siblings.
     * 
     * @return the order to draw in, lower values will be drawn first
     */
    public final float getOrder() {
        return mOrder;
    }

    /**
     * Enable or disable sorted drawing of children relative each other.
     * 
     * @param enabled true to enable sorting, false to disable
     */
    public void setSortingEnabled(boolean enabled) {
        mChildSortingEnabled = enabled;
    }

    /**
     * Enable or disable culling of this particular component. Culling skips drawing
     * components altogether if they are not visible on the drawing area.
     * 
     * @param enabled true to enable culling, false to disable
     */
    public void setCullingEnabled(boolean enabled) {
        mCullingEnabled = enabled;
    }

    /**
     * Enable or disable precise culling of this particular component.
     * 
     * @param enabled true to enable precise culling, false to disable
     */
    public void setPreciseCulling(boolean enabled) {
        mPreciseCulling = enabled;
    }

    /**
     * Call to change whether descendants of this component should be
     * culled or not.
     * 
     * @param enabled true if descendants should be culled
     */
    public void setCullDescendants(boolean enabled) {
        if (enabled) {
            if (mCullingArea == null) {
                mCullingArea = new RectF();
            }
            mAffectsDrawingState = true;
        } else {
            // Disabling leaves mAffectsDrawingState set, so a state is still derived for
            // descendants. It carries the ancestors' culling area, since this one is null.
            mCullingArea = null;
        }
    }

    /**
     * Call to enable or disable clipping of child components. Enabling clipping prepares
     * the component for drawing.
     * 
     * @param enabled true to enable clipping, false to disable
     */
    public void setClippingEnabled(boolean enabled) {
        if (enabled) {
            // Without scaling, rotation or a camera, only the path taken with a paint or a kept
            // matrix sets up clipping. The children-only path does not clip, so a paint is made
            // sure of first.
            prepareForDrawing();
        }
        mClippingEnabled = enabled;
    }

    /**
     * Check whether clipping is enabled for this component.
     * 
     * @return true if clipping is enabled, false if not
     * @see #setClippingEnabled(boolean)
     */
    public boolean isClippingEnabled() {
        return mClippingEnabled;
    }

    /**
     * Check whether the component is culled, i.e. falls outside of the screen. When components are culled
     * they will not be drawn.
     * 
     * @return true if the component is falling outside of the screen, false if
     *          it is inside of the screen
     */
    public final boolean isCulled() {
        return mCulled;
    }

    /**
     * Set the global alpha transparency value of this component. Has no effect if the
     * component is not prepared for drawing.
     * 
     * @param alpha the alpha value to set, between 0 (completely transparent) and 1 (completely opaque)
     */
    public void setAlpha(float alpha) {
        // Without a paint, the alpha is dropped and no listener is notified. prepareForDrawing or
        // setPaint must come first.
        if (mPaint != null) {
            // ARGB_PRECISION is 0.5 / 255. Values below it round to byte 0, and the component is
            // marked transparent so drawSelf skips it.
            if (alpha < ARGB_PRECISION) {
                mPaint.setAlpha(0);
                mTransparent = true;
            } else if (alpha > 0.9980392f) {
                mPaint.setAlpha(255);
                mTransparent = false;
            } else {
                // Example: 0.5 * 255 = 127.5, which rounds to 128.
                mPaint.setAlpha(Math.round(alpha * FLOAT_TO_ARGB));
                mTransparent = false;
            }
            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyAlphaChanged(this, alpha);
            }
        }
    }

    /**
     * Get the alpha transparency value of this component if it is prepared for drawing.
     * 
     * @return global alpha transparency value
     */
    public float getAlpha() {
        // Requires a paint. The value is quantized, so after setAlpha(0.5) this returns 128 / 255,
        // about 0.502.
        return mPaint.getAlpha() * ARGB_TO_FLOAT;
    }

    /**
     * Set the alpha value that is applied to the descendants of this component when drawn.
     * 
     * @param alpha the descendant alpha value to use
     * @see #getDescendantAlpha()
     */
    public void setDescendantAlpha(float alpha) {
        mDescendantAlpha = alpha;
        // The flag is only set here, never cleared. Returning to 1 still derives a state, which
        // then multiplies by 1.
        if (alpha != 1f) {
            mAffectsDrawingState = true;
        }
    }

    /**
     * Get the descendant alpha transparency value of this component.
     * 
     * @return descendant alpha transparency value
     * @see #setDescendantAlpha(float)
     */
    public float getDescendantAlpha() {
        return mDescendantAlpha;
    }

    /**
     * It is possible to set a background color of the component. If this is set,
     * the component's background is painted with the specified ARGB value. The
     * alpha of this color is combined with the alpha from {@link #getAlpha()}
     * when drawn. Setting 0 clears the background color.
     * 
     * @param argb the ARGB background color to set
     * @see #clearBackgroundColor()
     * @see #setBackgroundColorRgb(int)
     * @see #getBackgroundColor()
     */
    public void setBackgroundColor(int argb) {
        // Because 0 clears the background, transparent black cannot be stored. Other colors with
        // alpha 0 are stored and draw nothing.
        if (argb == 0) {
            clearBackgroundColor();
        } else {
            // The background is only drawn from drawSelf, which needs a paint with non-zero alpha.
            prepareForDrawing();
            if (mBackgroundPaint == null) {
                mBackgroundPaint = new Paint();
            }
            mBackgroundPaint.setColor(argb);
        }
    }

    /**
     * It is possible to set a background color of the view. If this is set,
     * the view's background is painted with the specified RGB value.
     * 
     * @param rgb the RGB background color to set
     * @see #clearBackgroundColor()
     * @see #setBackgroundColor(int)
     * @see #getBackgroundColor()
     */
    public void setBackgroundColorRgb(int rgb) {
        // Example: 0x00FF00 becomes 0xFF00FF00. Any alpha bits already in rgb end up as FF after
        // the OR.
        setBackgroundColor(0xFF000000 | rgb);
    }

    /**
     * Get the ARGB value of the background color.
     * 
     * @return the background color, or 0 if no background color is used
     * @see #setBackgroundColor(int)
     * @see #clearBackgroundColor()
     */
    public int getBackgroundColor() {
        return mBackgroundPaint != null ? mBackgroundPaint.getColor() : 0;
    }

    /**
     * Clear the background color so that no background color will be drawn.
     * @see #setBackgroundColor(int)
     * @see #setBackgroundColorRgb(int)
     * @see #getBackgroundColor()
     */
    public void clearBackgroundColor() {
        mBackgroundPaint = null;
    }

    /**
     * Supply a paint to use when the component is drawn.
     * 
     * @param paint the paint to use
     * @see #getPaint()
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
        // A null paint throws here because its alpha is read. A paint with alpha 0 hides the
        // component until setAlpha gives it a non-zero value.
        mTransparent = paint.getAlpha() == 0;
    }

    /**
     * Get the paint used to draw this component.
     * @return the paint or null of this component is not prepared for drawing
     * @see #setPaint(Paint)
     */
    public final Paint getPaint() {
        return mPaint;
    }

    /**
     * Set the x,y pivot point of this component, expressed in a normalized coordinate system where
     * {0,0} represents the top-left corner and {1,1} represents the bottom-right corner. All geometrical transforms
     * (translation, rotation, and scaling) are centered at this point. The x,y and z positions are also positioned
     * relative to this point. Setting this to (0.5,0.5) means that the component will be centered
     * at its x,y,z position. Setting this to (0,0) means that the top-left corner will be located at
     * the x,y position.
     * 
     * @param x the x position in the range {0:1}
     * @param y the y position in the range {0:1}
     * @see #setPivotPoint(float, float, boolean)
     * @see #setPivotPointZ(float)
     * @see #getPivotPointX()
     * @see #getPivotPointY()
     */
    public void setPivotPoint(float x, float y) {
        mPivotX = x;
        mPivotY = y;
    }

    /**
     * Set the x,y pivot point of this component, expressed in a normalized coordinate system where
     * {0,0} represents the top-left corner and {1,1} represents the bottom-right corner. All geometrical transforms
     * (translation, rotation, and scaling) are centered at this point. The x,y and z positions are also positioned
     * relative to this point. Optionally, the position can be kept by moving the component by the distance
     * between the old and the new pivot point.
     * 
     * @param x the x position in the range {0:1}
     * @param y the y position in the range {0:1}
     * @param keepWorldPosition set to true if the rendered position of the component should be kept
     * @see #setPivotPoint(float, float)
     * @see #setPivotPointZ(float)
     * @see #getPivotPointX()
     * @see #getPivotPointY()
     */
    public void setPivotPoint(float x, float y, boolean keepWorldPosition) {
        if (keepWorldPosition) {
            // The move has to use the old pivot, so it comes before the pivot changes. Example:
            // width 100, going from 0.5 to 0, moves x by -50 and the left edge stays put.
            move((x - mPivotX) * getWidth(), (y - mPivotY) * getHeight());
        }
        mPivotX = x;
        mPivotY = y;
    }

    /**
     * Set the z pivot point of this component, expressed in pixels. This is used
     * when rotating using 3D.
     * 
     * @param pixels the z pivot point in pixels
     * @see #setPivotPoint(float, float)
     * @see #setPivotPoint(float, float, boolean)
     */
    public void setPivotPointZ(float pixels) {
        mPivotZ = pixels;
    }

    /**
     * Get the x-axis value of the pivot point of this component. The pivot point
     * is expressed as a normalized number relative to the width
     * (0 means the x position is on the extreme left of the component,
     * 0.5 means it is centered, and 1 means it is on the extreme right).
     * 
     * @return the x-axis value of the pivot point in a normalized coordinate system
     * @see #setPivotPoint(float, float)
     * @see #setPivotPoint(float, float, boolean)
     * @see #getPivotPointY()
     */
    public final float getPivotPointX() {
        return mPivotX;
    }

    /**
     * Get the y-axis value of the pivot point of this component. The pivot point
     * is expressed as a normalized number relative to the height
     * (0 means the y position is on the top of the component,
     * 0.5 means it is centered, and 1 means it is on the bottom).
     * 
     * @return the y-axis value of the pivot point in a normalized coordinate system
     * @see #setPivotPoint(float, float)
     * @see #setPivotPoint(float, float, boolean)
     * @see #getPivotPointX()
     */
    public final float getPivotPointY() {
        return mPivotY;
    }

    /**
     * Adjusts the pivot point so that it falls on a whole pixel of the component.
     * 
     * @see #setPivotPoint(float, float)
     * @see #getPivotPointX()
     * @see #getPivotPointY()
     */
    public final void snapPivotPointToPixel() {
        // Uses the padded size. Example: width 101 and pivot 0.5 put the pivot at 50.5 px, which
        // rounds to 51, so the pivot becomes 51 / 101.
        float p = mPivotX * getWidth();
        float q = mPivotY * getHeight();
        // Round to the closest integer
        p = (float)Math.round(p);
        q = (float)Math.round(q);
        // Store normalized values
        p = p / getWidth();
        q = q / getHeight();
        // Finally set the pivot point again
        setPivotPoint(p, q);
    }

    /**
     * Converts pixels to pivot point value on x-axis. This takes padding
     * into account.
     * @param pixels the value to convert to a pivot point value on x axis.
     * @return the value in the pivot point coordinate system
     */
    public final float toPivotPointX(float pixels) {
        return pixels / (mWidth + mPadding.left + mPadding.right);
    }

    /**
     * Converts pixels to pivot point value on y-axis. This takes padding
     * into account.
     * @param pixels the value to convert to a pivot point value on y axis.
     * @return the value in the pivot point coordinate system
     */
    public final float toPivotPointY(float pixels) {
        return pixels / (mHeight + mPadding.top + mPadding.bottom);
    }

    /**
     * Converts pivot point value to pixels on x-axis. This takes padding
     * into account.
     * @param pivot the pivot point value to to convert to pixels on x axis. 
     * @return the value in the pixel coordinate system
     */
    public final float toPixelsX(float pivot) {
        return (mWidth + mPadding.left + mPadding.right) * pivot;
    }
    /**
     * Converts pivot point value to pixels on y-axis. This takes padding
     * into account.
     * @param pivot the pivot point value to to convert to pixels on y axis. 
     * @return the value in the pixel coordinate system
     */
    public final float toPixelsY(float pivot) {
        return (mHeight + mPadding.top + mPadding.bottom) * pivot;
    }

    /**
     * Call to set the same scaling factor on both axis.
     * 
     * @param scaling the scaling factor to set
     * @see #setScaling(float, float)
     * @see #setScalingToFit(float, float, boolean)
     * @see #setScalingToFitWidth(float)
     * @see #setScalingToFitHeight(float)
     * @see #setScalingToSize(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScaling(float scaling) {
        setScaling(scaling, scaling);
    }

    /**
     * Call to set different scaling factors on x and y axis.
     * 
     * @param x the scaling factor on x axis
     * @param y the scaling factor on y axis
     * @see #setScaling(float)
     * @see #setScalingToFit(float, float, boolean)
     * @see #setScalingToFitWidth(float)
     * @see #setScalingToFitHeight(float)
     * @see #setScalingToSize(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScaling(float x, float y) {
        mScalingX = x;
        mScalingY = y;
        // Exact comparison with 1. Any other value makes draw take the matrix path.
        mScaled = (x != 1f || y != 1f);
    }

    /**
     * Set the scaling factors for this component to fit a specified
     * target size. The axes are scaled independently of each other.
     * 
     * @param width the width to scale to
     * @param height the height to scale to
     * @see #setScalingToFit(float, float, boolean)
     * @see #setScalingToFitWidth(float)
     * @see #setScalingToFitHeight(float)
     * @see #setScaling(float)
     * @see #setScaling(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScalingToSize(float width, float height) {
        float currentWidth = getWidth();
        float currentHeight = getHeight();

        // Skipped when the padded size is zero, which avoids dividing by zero. The current scaling
        // is then kept.
        if (currentWidth != 0f && currentHeight != 0f) {
            final float scalingX = width / currentWidth;
            final float scalingY = height / currentHeight;
            setScaling(scalingX, scalingY);
        }
    }

    /**
     * Set the scaling factors for this component so that it fits the
     * specified width, keeping the same aspect ratio.
     * 
     * @param width the width to fit
     * @see #setScalingToFit(float, float, boolean)
     * @see #setScalingToFitHeight(float)
     * @see #setScalingToSize(float, float)
     * @see #setScaling(float)
     * @see #setScaling(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScalingToFitWidth(float width) {
        setScalingToFit(width, Float.POSITIVE_INFINITY, false);
    }

    /**
     * Set the scaling factors for this component so that it fits the
     * specified height, keeping the same aspect ratio.
     * 
     * @param height the height to fit
     * @see #setScalingToFit(float, float, boolean)
     * @see #setScalingToFitWidth(float)
     * @see #setScalingToSize(float, float)
     * @see #setScaling(float)
     * @see #setScaling(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScalingToFitHeight(float height) {
        setScalingToFit(Float.POSITIVE_INFINITY, height, false);
    }

    /**
     * Set the scaling factors for this component so that it fits the
     * specified width and height, keeping the same aspect ratio.
     * 
     * @param width the width to fit
     * @param height the height to fit
     * @param overflow true to cover the specified size, false to fit inside it
     * @see #setScalingToFitWidth(float)
     * @see #setScalingToFitHeight(float)
     * @see #setScalingToSize(float, float)
     * @see #setScaling(float)
     * @see #setScaling(float, float)
     * @see #getScalingX()
     * @see #getScalingY()
     */
    public void setScalingToFit(float width, float height, boolean overflow) {
        float currentWidth = getWidth();
        float currentHeight = getHeight();

        if (currentWidth != 0f && currentHeight != 0f) {
            final float scalingX = width / currentWidth;
            final float scalingY = height / currentHeight;
            // Example: padded 200 x 100 into 100 x 100 gives 0.5 without overflow and 1 with
            // overflow.
            setScaling(overflow ? Math.max(scalingX, scalingY) : Math.min(scalingX, scalingY));
        }
    }

    /**
     * Get the scaling value on x axis.
     * @return the x scaling value
     * @see #setScaling(float, float)
     * @see #setScaling(float)
     * @see #getScalingY()
     */
    public final float getScalingX() {
        return mScalingX;
    }

    /**
     * Get the scaling value on y axis.
     * @return the y scaling value
     * @see #setScaling(float, float)
     * @see #setScaling(float)
     * @see #getScalingX()
     */
   public final float getScalingY() {
        return mScalingY;
    }

    /**
     * Set the rotation of this component around the z-axis.
     * The rotations around the x and y axis are reset.
     * 
     * @param degrees the rotation in degrees, where 0 means no rotation,
     *      and 360 means a full turn
     * @see #getRotation()
     * @see #setRotation(float, float, float)
     * @see #getRotationX()
     * @see #getRotationY()
     * @see #getRotationZ()
     */
    public void setRotation(float degrees) {
        mRotationX = 0f;
        mRotationY = 0f;
        mRotationZ = degrees;
        mRotated = (degrees != 0);
    }

    /**
     * Get the rotation around the z axis.
     * 
     * @return the rotation
     * @see #setRotation(float)
     * @see #setRotation(float, float, float)
     * @see #getRotationX()
     * @see #getRotationY()
     * @see #getRotationZ()
     */
    public final float getRotation() {
        return mRotationZ;
    }

    /**
     * Set the rotation of this component around the x, y, and z axis.
     * 
     * @param x the rotation around the x axis in degrees
     * @param y the rotation around the y axis in degrees
     * @param z the rotation around the z axis in degrees
     * @see #setRotation(float)
     * @see #getRotationX()
     * @see #getRotationY()
     * @see #getRotationZ()
     */
    public void setRotation(float x, float y, float z) {
        mRotationX = x;
        mRotationY = y;
        mRotationZ = z;
        mRotated = (z != 0 || y !=0 || x != 0);
    }

    /**
     * Get the rotation around the x axis.
     * @return the x axis rotation
     * @see #setRotation(float, float, float)
     * @see #setRotation(float)
     * @see #getRotationY()
     * @see #getRotationZ()
     */
    public final float getRotationX() {
        return mRotationX;
    }

    /**
     * Get the rotation around the y axis.
     * @return the y axis rotation
     * @see #setRotation(float, float, float)
     * @see #setRotation(float)
     * @see #getRotationX()
     * @see #getRotationZ()
     */
    public final float getRotationY() {
        return mRotationY;
    }

    /**
     * Get the rotation around the z axis.
     * @return the z axis rotation
     * @see #setRotation(float, float, float)
     * @see #setRotation(float)
     * @see #getRotationX()
     * @see #getRotationY()
     */
    public final float getRotationZ() {
        return mRotationZ;
    }

    /**
     * Set the padding of this component. When drawing, the component will be offset
     * with its left and top padding values.
     * 
     * @param padding a uniform padding on all sides, expressed in pixels.
     * @see #setPadding(Rect)
     * @see #setPadding(RectF)
     * @see #setPadding(float, float, float, float)
     * @see #setInnerMargin(float)
     */
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Set the padding of this component. When drawing, the component will be offset
     * with its left and top padding values.
     * 
     * @param padding the padding to set, expressed in pixels
     * @see #setPadding(float)
     * @see #setPadding(RectF)
     * @see #setPadding(float, float, float, float)
     * @see #setInnerMargin(float)
     */
    public void setPadding(Rect padding) {
        mPadding.set(padding);
    }

    /**
     * Set the padding of this component. When drawing, the component will be offset
     * with its left and top padding values.
     * 
     * @param padding the padding to set, expressed in pixels
     * @see #setPadding(float)
     * @see #setPadding(Rect)
     * @see #setPadding(float, float, float, float)
     * @see #setInnerMargin(float)
     */
    public void setPadding(RectF padding) {
        mPadding.set(padding);
    }

    /**
     * Set the padding of this component. When drawing, the component will be offset
     * with its left and top padding values.
     * 
     * @param left padding to the left of this component, expressed in pixels
     * @param top padding to the top of this component, expressed in pixels
     * @param right padding to the right of this component, expressed in pixels
     * @param bottom padding to the bottom of this component, expressed in pixels
     * @see #setPadding(float)
     * @see #setPadding(Rect)
     * @see #setPadding(RectF)
     * @see #setInnerMargin(float)
     */
    public void setPadding(float left, float top, float right, float bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /**
     * Get the padding of this component.
     * 
     * @return the padding
     * @see #setPadding(Rect)
     * @see #setPadding(RectF)
     * @see #setPadding(float)
     * @see #setPadding(float, float, float, float)
     */
    public final RectF getPadding() {
        return mPadding;
    }

    /**
     * Set the inner margin for this component. The inner margin can be used by layouters
     * to offset the position of child components relative this one. A uniform margin will
     * be created for all sides.
     * 
     * @param margin the uniform margin to set on all sides, expressed in pixels
     * @see #setInnerMargin(Rect)
     * @see #setInnerMargin(RectF)
     * @see #setInnerMargin(float, float, float, float)
     * @see #getInnerMargin()
     * @see #setPadding(float)
     */
    public void setInnerMargin(float margin) {
        setInnerMargin(margin, margin, margin, margin);
    }

    /**
     * Set the inner margin for this component. The inner margin can be used by layouters
     * to offset the position of child components relative this one.
     * 
     * @param margin the margin to set, expressed in pixels
     * @see #setInnerMargin(float)
     * @see #setInnerMargin(RectF)
     * @see #setInnerMargin(float, float, float, float)
     * @see #getInnerMargin()
     * @see #setPadding(Rect)
     */
    public void setInnerMargin(Rect margin) {
        getInnerMargin().set(margin);
    }

    /**
     * Set the inner margin for this component. The inner margin can be used by layouters
     * to offset the position of child components relative this one.
     * 
     * @param margin the margin to set, expressed in pixels
     * @see #setInnerMargin(float)
     * @see #setInnerMargin(Rect)
     * @see #setInnerMargin(float, float, float, float)
     * @see #getInnerMargin()
     * @see #setPadding(RectF)
     */
    public void setInnerMargin(RectF margin) {
        getInnerMargin().set(margin);
    }

    /**
     * Set the inner margin for this component. The inner margin can be used by layouters
     * to offset the position of child components relative this one.
     * 
     * @param left the left inner margin to set, expressed in pixels
     * @param top the top inner margin to set, expressed in pixels
     * @param right the right inner margin to set, expressed in pixels
     * @param bottom the bottom inner margin to set, expressed in pixels
     * @see #setInnerMargin(float)
     * @see #setInnerMargin(Rect)
     * @see #setInnerMargin(RectF)
     * @see #getInnerMargin()
     */
    public void setInnerMargin(float left, float top, float right, float bottom) {
        getInnerMargin().set(left, top, right, bottom);
    }

    /**
     * Get a reference to the inner margin of the component. The margin cannot be null.
     * 
     * @return the inner margin
     * @see #setInnerMargin(float)
     * @see #setInnerMargin(float, float, float, float)
     * @see #setInnerMargin(Rect)
     * @see #setInnerMargin(RectF)
     */
    public final RectF getInnerMargin() {
        if (mInnerMargin == null) {
            mInnerMargin = new RectF();
        }
        return mInnerMargin;
    }

    /**
     * Add a modifier and apply it to the component. The component can have any number of
     * modifiers.
     * 
     * @param modifier the modifier to add
     * @see #removeModifier(ComponentModifier)
     * @see #clearModifiers()
     * @see #getModifier(Class)
     */
    public void addModifier(ComponentModifier modifier) {
        if (mModifiers == null) {
            mModifiers = new ArrayList<ComponentModifier>();
        }
        // The modifier is added before addTo, so it is already in the list while addTo runs.
        mModifiers.add(modifier);
        modifier.addTo(this);
    }

    /**
     * Remove a modifier from the component.
     * 
     * @param modifier the modifier to remove
     * @see #addModifier(ComponentModifier)
     * @see #clearModifiers()
     * @see #getModifier(Class)
     */
    public void removeModifier(ComponentModifier modifier) {
        if (mModifiers != null) {
            mModifiers.remove(modifier);
            // removeFrom is called even when the modifier was not in the list.
            modifier.removeFrom(this);
        }
    }

    /**
     * Gets the first modifier of the specified class if it exists.
     * 
     * @param modifierClass the class of the modifier to return
     * @param <T> the class of the modifier to return
     * @return the modifier found, or null if the component does not have a modifier of the specified class
     * @see #addModifier(ComponentModifier)
     * @see #removeModifier(ComponentModifier)
     * @see #clearModifiers()
     */
    @SuppressWarnings("unchecked")
    public <T extends ComponentModifier> T getModifier(Class<T> modifierClass) {
        ComponentModifier modifier;
        int nbrModifiers = mModifiers != null ? mModifiers.size() : 0;
        for (int i = 0; i < nbrModifiers; i++) {
            modifier = mModifiers.get(i);
            // isInstance also matches subclasses. The earliest added match wins.
            if (modifierClass.isInstance(modifier)) {
                return (T)modifier;
            }
        }
        return null;
    }

    /**
     * Removes all modifiers from this component.
     * @see #addModifier(ComponentModifier)
     * @see #removeModifier(ComponentModifier)
     * @see #getModifier(Class)
     */
    public void clearModifiers() {
        int nbrModifiers = mModifiers != null ? mModifiers.size() : 0;
        for (int i = 0; i < nbrModifiers; i++) {
            // The count is fixed before the loop and the head is removed each time. The list is
            // emptied but kept.
            ComponentModifier modifier = mModifiers.remove(0);
            modifier.removeFrom(this);
        }
    }

   /**
     * Mirrors the layout of this component. This includes toggling the mirrored flag, and for each child
     * not preventing mirroring, reversing its X coordinate, mirroring its pivot point X coordinate, swapping
     * its left and right padding and mirroring its layout recursively.
     * <p>
     * This method does nothing if the {@link #mPreventLayoutMirroring} is set to true.
     *
     * @see #setPreventLayoutMirroring(boolean)
     */
    public void mirrorLayout() {
        if (!isPreventingLayoutMirroring()) {
            // The flag toggles, so calling twice restores it.
            mLayoutMirrored = !mLayoutMirrored;
            int nbrChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < nbrChildren; i++) {
                final Component child = mChildren.get(i);
                // Children that prevent mirroring are skipped with their whole subtree. Each
                // mirrored child toggles its own flag in the recursive call.
                if (!child.isPreventingLayoutMirroring()) {
                    // get X on parent relative to it's center (0.5F means center)
                    final float relativeX = child.mX - getPointX(0.5F);
                    // When the parent's pivot is its center, getPointX(0.5) is 0 and this simply
                    // negates the child's x.
                    child.setPosition(getPointX(0.5F) - relativeX, child.mY);                    // reverse X
                    child.setPivotPoint(1 - child.mPivotX, child.mPivotY);     // mirror pivotX coordinate
                    final RectF paddings = child.mPadding;
                    child.setPadding(paddings.right, paddings.top, paddings.left, paddings.bottom);   // reverse left and right paddings
                    child.mirrorLayout();                                                           // mirror all children
                }
            }
        }
    }


    /**
     * Returns whether the component's layout is mirrored or not.
     *
     * @return true if this component's layout is mirrored; false otherwise.
     */
    public boolean isLayoutMirrored() {
        return mLayoutMirrored;
    }

    /**
     * Sets whether mirroring of the layout of this component should be prevented.
     *
     * @param preventLayoutMirroring true if mirroring does not need to be performed.
     * @see #isPreventingLayoutMirroring()
     */
    public void setPreventLayoutMirroring(boolean preventLayoutMirroring) {
        this.mPreventLayoutMirroring = preventLayoutMirroring;
    }

    /**
     * Sets the same property value on all children of this node.
     *
     * @param preventLayoutMirroring true if mirroring does not need to be performed.
     * @see #isPreventingLayoutMirroring()
     */
    public void setPreventLayoutMirroringOnChildren(boolean preventLayoutMirroring) {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            mChildren.get(i).setPreventLayoutMirroring(preventLayoutMirroring);
        }
    }

    /**
     * Returns the current value of mirroring prevention flag.
     *
     * @return true if the component's layout does not need to be mirrored; false otherwise.
     * @see #setPreventLayoutMirroring(boolean)
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    /**
     * Measures the bounds of this component and all of its visible descendants, relative to the
     * position of this component.
     *
     * @return A rectangle with the measured bounds in pixels.
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /**
     * Measures the bounds of this component and all of its visible descendants, relative to the
     * position of this component.
     *
     * @param dest A rect where the bounds will be written to. If null, a new object will be created.
     * @return A rectangle with the measured bounds in pixels.
     */
    public RectF measureBounds(RectF dest) {
        // Passing -mX, -mY cancels this component's own position, so the bounds are relative to
        // it.
        return measureBounds(true, true, dest, -mX, -mY);
    }

    /**
     * Measures the bounds of this component and optionally its visible descendants, relative to the
     * position of this component.
     *
     * @param includeSelf Should this component be included in the bounding box?
     * @param includeDescendants should this components descendants be included recursively?
     * @return A rectangle with the measured bounds in pixels.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeDescendants) {
        return measureBounds(includeSelf, includeDescendants, null, -mX, -mY);
    }

    /**
     * Measures the bounds of this component and optionally its visible descendants, relative to the
     * position of this component.
     *
     * @param includeSelf Should this component be included in the bounding box?
     * @param includeDescendants should this components descendants be included recursively?
     * @param dest A rect where the bounds will be written to. If null, a new object will be created.
     * @return A rectangle with the measured bounds in pixels.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeDescendants, RectF dest) {
        return measureBounds(includeSelf, includeDescendants, dest, -mX, -mY);
    }

    /**
     * @param dx Accumulative relative world x position
     * @param dy Accumulative relative world y position
     */
    protected RectF measureBounds(boolean includeSelf, boolean includeDescendants, RectF dest,
            float dx, float dy) {

        if (dest == null) {
            dest = new RectF();
        }
        final RectF temp = dest;
        float left;
        float top;
        float right;
        float bottom;
        if (includeSelf) {
            left = dx + mX + getPointX(0f);
            top = dy + mY + getPointY(0f);
            right = dx + mX + getPointX(1f);
            bottom = dy + mY + getPointY(1f);
        } else {
            // The rect starts inverted so any child extends it. Without visible children it stays
            // inverted.
            left = Float.MAX_VALUE;
            top = Float.MAX_VALUE;
            right = -Float.MAX_VALUE;
            bottom = -Float.MAX_VALUE;
        }

        if (includeDescendants) {
            float mx = dx + mX;
            float my = dy + mY;
            final int nbrChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < nbrChildren; i++) {
                final Component child = mChildren.get(i);
                // Uses the child's own flag, not its effective visibility. Scaling and rotation
                // are ignored.
                if (child.mSetToVisible) {
                    final float childLeft;
                    final float childTop;
                    final float childRight;
                    final float childBottom;
                    if (child.mChildren != null && child.mChildren.size() != 0) {
                        // The output rect serves as scratch for the child's result. The values are
                        // copied right away, before the next child overwrites them.
                        child.measureBounds(true, true, temp, mx, my);
                        childLeft = temp.left;
                        childTop = temp.top;
                        childRight = temp.right;
                        childBottom = temp.bottom;
                    } else {
                        // Leaf children are computed inline, without a recursive call.
                        childLeft = mx + child.mX + child.getPointX(0F);
                        childTop = my + child.mY + child.getPointY(0F);
                        childRight = mx + child.mX + child.getPointX(1F);
                        childBottom = my + child.mY + child.getPointY(1F);
                    }
                    if (childLeft < left) {
                        left = childLeft;
                    }
                    if (childTop < top) {
                        top = childTop;
                    }
                    if (childRight > right) {
                        right = childRight;
                    }
                    if (childBottom > bottom) {
                        bottom = childBottom;
                    }
                }
            }
        }

        dest.set(left, top, right, bottom);

        return dest;
    }

    /**
     * Creates a bitmap of this component and all of its rendered descendants. The size of the bitmap is the
     * transformed size of this component.
     *
     * @return a newly allocated bitmap, or null if the component has no size
     */
    public Bitmap createBitmap() {
        return createBitmap(null, 0);
    }

    /**
     * Creates a bitmap of this component and all of its rendered descendants using a specific padding.
     *
     * @param padding a padding in pixels that is added horizontally and vertically
     * @return a newly allocated bitmap, or null if the component has no size
     */
    public Bitmap createBitmap(int padding) {
        return createBitmap(null, padding);
    }

    /**
     * Creates a bitmap of this component and all of its rendered descendants and places it in a supplied bitmap. The
     * supplied bitmap will be erased before use. If the supplied bitmap is null, a new bitmap will be created.
     *
     * @param output the bitmap to use, or null to create a new one
     * @return the supplied bitmap, or a newly allocated if null is supplied
     */
    public Bitmap createBitmap(Bitmap output) {
        return createBitmap(output, 0);
    }

    /**
     * Creates a bitmap of this component and all of its rendered descendants and places it in a supplied bitmap using a
     * specific padding. The supplied bitmap will be erased before use. If the supplied bitmap is null, a new bitmap
     * will be created with the transformed size of this component plus the padding.
     *
     * @param output the bitmap to use, or null to create a new one
     * @param padding a padding in pixels that is added horizontally and vertically
     * @return the supplied bitmap, or a newly allocated if null is supplied
     */
    public Bitmap createBitmap(Bitmap output, int padding) {
        final boolean wasVisible = mVisible;
        final boolean wasSetToVisible = mSetToVisible;
        // setVisible only changes the own flag. mVisible is forced as well, because an invisible
        // ancestor keeps it false.
        if (!wasVisible) {
            // If component was not visible, make it temporarily visible for creating the bitmap
            setVisible(true);
            mVisible = true;
        }
        // ceil rounds fractional sizes up, and abs covers negative scaling. Example: width 100.2
        // at scale 1 with padding 4 gives 101 + 8 = 109.
        final int width = (int)Math.abs(Math.ceil(getTransformedWidth())) + padding * 2;
        final int height = (int)Math.abs(Math.ceil(getTransformedHeight())) + padding * 2;
        // Clear any previous content of a supplied bitmap
        if (output != null) {
            // A supplied bitmap is erased even when nothing is drawn, and is returned as it is.
            output.eraseColor(0);
        }
        if (width > 0 && height > 0) {
            if (output == null) {
                // Create a bitmap only if no is supplied
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas input = new Canvas(output);

            // A pivot of 0, 0 places the transformed top-left at padding, padding.
            drawAt(input, padding, padding, 0f, 0f);
        }
        if (!wasVisible) {
            // Restore visibility
            setVisible(wasSetToVisible);
            mVisible = false;
        }
        return output;
    }

    /**
     * Get the drawn left coordinate of this component. This is the pixel position where it was drawn the last time.
     *
     * @return The x coordinate that the component had on screen the last time it was drawn
     */
    public final int getDrawnLeft() {
        return mDrawnLeft;
    }

    /**
     * Get the drawn top coordinate of this component. This is the pixel position where it was drawn the last time.
     *
     * @return The y coordinate that the component had on screen the last time it was drawn
     */
    public final int getDrawnTop() {
        return mDrawnTop;
    }

    /**
     * Draws a component (and its children) at a specified position in a specific canvas, without changing the
     * position of the component.
     *
     * @param canvas the canvas to draw at
     * @param x the x position to draw at, in pixels
     * @param y the y position to draw at, in pixels
     */
    public final void drawAt(Canvas canvas, float x, float y) {
        // Get the current drawing state of the scene if one is available
        DrawingState state;
        if (mScene != null) {
            state = mScene.getDrawingState();
        } else {
            state = new DrawingState();
        }
        // The position is swapped in for the draw and put back afterwards. No listener is
        // notified.
        float previousX = mX;
        float previousY = mY;
        mX = x;
        mY = y;
        if (state != null) {
            // World origin 0, since drawing starts at this component.
            draw(canvas,  0f, 0f, state);
        }
        mX = previousX;
        mY = previousY;
    }

    /**
     * Draws a component (and its children) at a specified position in a specific canvas, without changing the
     * position of the component.
     *
     * @param canvas the canvas to draw at
     * @param x the x position to draw at
     * @param y the y position to draw at
     * @param pivotX the pivot point x position to use
     * @param pivotY the pivot point y position to use
     */
    public final void drawAt(Canvas canvas, float x, float y, float pivotX, float pivotY) {
        // Uses the transformed size, unlike setPosition with a pivot, which uses the unscaled
        // size. Example: pivot 0.5, transformed width 100 and pivotX 0 at x 4 draw the pivot at 4
        // + 50 = 54.
        drawAt(canvas, x - (pivotX - mPivotX) * getTransformedWidth(), y - (pivotY - mPivotY) * getTransformedHeight());
    }

    /**
     * Draw the component into the supplied canvas.
     *
     * @param canvas The canvas to draw into
     */
    public final void draw(Canvas canvas) {
        // Get the current drawing state of the scene if one is available
        DrawingState state;
        if (mScene != null) {
            state = mScene.getDrawingState();
        } else {
            state = new DrawingState();
        }
        if (state != null) {
            draw(canvas, 0f, 0f, state);
        }
    }

    /**
     * Draw component given a supplied state, which holds information about the canvas state etc.
     *
     * @param canvas the canvas to draw into
     * @param worldX the absolute x position on the canvas where the (parent) component was drawn
     * @param worldY the absolute y position on the canvas where the (parent) component was drawn
     * @param state the state that contains canvas transformation information etc.
     */
    public void draw(Canvas canvas, float worldX, float worldY, DrawingState state) {

        // Only the own flag is checked. An invisible ancestor has already returned before reaching
        // its children, and createBitmap relies on this when it forces the flag on a component
        // whose ancestors may be hidden.
        if (!mSetToVisible) {
            return;
        }
        // Calculate where the component actually will be drawn.
        final float x = worldX + mX;
        // x and y are the pivot point in canvas coordinates. They are also the world origin handed
        // to the children, since children are positioned relative to their parent's pivot point.
        final float y = worldY + mY;

        // Offset from the pivot point to the top-left corner of the component content, including padding.
        final float pivotXSub = -mPivotX * (mWidth + mPadding.left +  mPadding.right) + mPadding.left;
        // Same rule as for x. Example for x: width 100, padding 10 on both sides and pivot 0.5
        // give -0.5 * 120 + 10 = -50, so the content starts 50 px left of the pivot and the
        // padding box starts 60 px left of it.
        final float pivotYSub = -mPivotY * (mHeight + mPadding.top + mPadding.bottom) + mPadding.top;

        // The drawn rect is the content box, padding excluded, built from translations only.
        // Ancestor and own scaling, rotation and 3D are not applied. The cast truncates toward
        // zero, so 10.7 becomes 10 and -0.7 becomes 0.
        mDrawnLeft = (int)(x + pivotXSub);
        mDrawnTop = (int)(y + pivotYSub);

        // Get a new state instance if this component affects the drawing state.
        if (mAffectsDrawingState) {
            // The area is refreshed on every draw, before the state is derived, so descendants
            // drawn in this pass are tested against this frame's rect. The next state only holds a
            // reference to this RectF.
            if (mCullingArea != null) {
                mCullingArea.set(mDrawnLeft, mDrawnTop, mDrawnLeft + mWidth, mDrawnTop + mHeight);
            }
            // Because the state is replaced before the culling test below, a component that culls
            // its descendants is tested against its own area, and any other component against the
            // nearest area inherited from its ancestors.
            state = state.createFrom(this);
        }

        if (mCullingEnabled) {
            // mTransformMatrix is filled by drawSelf, which runs after this test, so precise
            // culling uses the matrix from the previous draw. Until a first draw with a kept
            // matrix, the plain drawn rect below is used.
            if (mTransformMatrix != null && mPreciseCulling) {
                RectF r = state.mTemps.mRect;
                ComponentTransform.calculateComponentBoundingRectOnScreen(this, r);
                // state.mTemps.mRect is shared by the whole state chain. It is read right away,
                // before any child can overwrite it.
                if (cull(canvas, r.left, r.top, r.right, r.bottom, state.mCullingArea)) {
                    // Returning early skips drawSelf and all descendants. Their culled flags still
                    // follow through cull and cullingChanged.
                    return;
                }
            } else {
                if (cull(canvas, mDrawnLeft, mDrawnTop, mDrawnLeft + mWidth, mDrawnTop + mHeight, state.mCullingArea)) {
                    return;
                }
            }
        }


        Camera camera3d = state.mCamera3d;
        Matrix matrix3d;
        // A camera is present only when this component or an ancestor has PROJECTION_3D.
        // PROJECTION_2D creates no camera, so it only matters under an inherited camera.
        if (camera3d != null) {

            // This is a component with 3d rotation, and it will create a composite
            // matrix before drawing the component and/or its descendants.
            matrix3d = state.mTemps.mMatrix;
            // Every camera save is paired with a restore below. Whether the restore comes before
            // or after the children depends on the projection, and that decides whether
            // descendants inherit this transform.
            camera3d.save();
            if (mPivotZ == 0f) {
                // The canvas y axis points down while the Camera y axis points up, hence the
                // negated y.
                camera3d.translate(mX, -mY, mZ);
                if (mRotated) {
                    // Rotations are applied in z, y, x order. Changing the order changes the
                    // result when more than one axis is rotated.
                    if (mRotationZ != 0) {
                        camera3d.rotateZ(mRotationZ);
                    }
                    if (mRotationY != 0) {
                        camera3d.rotateY(-mRotationY);
                    }
                    if (mRotationX != 0) {
                        camera3d.rotateX(mRotationX);
                    }
                }
            } else {
                // Compensate the z position for the rotated z pivot point.
                float dz = (float)(Math.cos(mRotationX * (Math.PI / 180d)) * (Math.sin((-90f - mRotationY) * (Math.PI / 180d))));
                // Worked example: with no x or y rotation, dz = cos 0 * sin(-90 degrees) = -1, so
                // z becomes mZ + 1.4 * mPivotZ. The translate after the rotations then adds
                // mPivotZ again.
                camera3d.translate(mX, -mY, mZ - 1.4f * mPivotZ * dz);
                if (mRotated) {
                    if (mRotationZ != 0) {
                        camera3d.rotateZ(mRotationZ);
                    }
                    if (mRotationY != 0) {
                        camera3d.rotateY(-mRotationY);
                    }
                    if (mRotationX != 0) {
                        camera3d.rotateX(mRotationX);
                    }
                }
                // This offset is applied after the rotations, so the component turns around a
                // point mPivotZ away from its own plane.
                camera3d.translate(0, 0, mPivotZ);
            }
            camera3d.getMatrix(matrix3d);
            if (mScaled) {
                // Pre-operations act on the component's points before the camera matrix does. Each
                // point is first offset from the pivot, then scaled around the pivot, then
                // projected.
                matrix3d.preScale(mScalingX, mScalingY);
            }
            // This is added last but applied first to each point. It moves the content top-left to
            // pivotXSub, pivotYSub, which puts the pivot on the origin before scaling and
            // projection.
            matrix3d.preTranslate(pivotXSub, pivotYSub);
            // concat copies the matrix values into the canvas, so the shared temporary matrix can
            // be reused by descendants.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.concat(matrix3d);

            drawSelf(canvas, state);

            if (mProjection == PROJECTION_2D) {

                // Restoring the camera before the children keeps this component's 3D transform out
                // of their camera state.
                camera3d.restore();

                // 2d projection means that the component 3d transformation won't be applied to any descendant's
                // camera, the children are drawn with the canvas transformation of this component.
                if (mChildren != null) {
                    if (mClippingEnabled) {
                        setupClipping(canvas);
                    }

                    // Undoes the content offset so the children start at this component's pivot
                    // point, still under this component's projected canvas matrix.
                    canvas.translate(-pivotXSub, -pivotYSub);

                    // 3d operations are not propagated to children with 2d projection
                    state.mCamera3d = null;
                    // With no camera, the children take the 2D drawing paths. The shared state is
                    // put back right after, so siblings of this component still see the camera.
                    drawChildren(canvas, x, y, state);
                    state.mCamera3d = camera3d;

                    // Child clipping should not be propagated to parent
                    if (mClippingEnabled) {
                        // Restores the clip save made by setupClipping. The outer restore below
                        // then undoes the matrix save.
                        canvas.restore();
                    }
                }
                canvas.restore();

            }  else {

                // Children apply the camera transformation themselves
                canvas.restore();
                if (mChildren != null) {
                    drawChildren(canvas, x, y, state);
                }

                // The camera is restored only after the children, so their own translate and
                // rotate calls stack on this component's camera transform.
                camera3d.restore();
            }

        } else {

            // No 3D is used, so the canvas and its own state can be reused which saves some matrix calculations.
            if (mScaled || mRotationZ != 0) {

                // Without a camera, x and y rotations have no effect. That is why only scaling and
                // a z rotation select this path.
                matrix3d = state.mTemps.mMatrix;
                // Resulting order: content top-left to pivotXSub, pivotYSub, then scale around the
                // pivot, then rotate around the pivot, then move the pivot to mX, mY.
                matrix3d.setTranslate(pivotXSub, pivotYSub);
                if (mScaled) {
                    matrix3d.postScale(mScalingX, mScalingY);
                }
                if (mRotated) {
                    // Positive canvas angles turn clockwise because y points down, so the negation
                    // turns a positive mRotationZ counter-clockwise on screen.
                    matrix3d.postRotate(-mRotationZ);
                }
                matrix3d.postTranslate(mX, mY);
                // A save and restore is used here because scaling and rotation cannot be undone
                // with a translate.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.concat(matrix3d);
                // Set up after concat, so the clip rect is in the component's own transformed
                // coordinates.
                if (mClippingEnabled) {
                    setupClipping(canvas);
                }

                drawSelf(canvas, state);
                if (mChildren != null) {

                    // Jump back to the pivot point position since all children are relative their parent's pivot point
                    canvas.translate(-pivotXSub, -pivotYSub);
                    drawChildren(canvas, x, y, state);
                }

                if (mClippingEnabled) {
                    canvas.restore();
                }

                // Matches the matrix save above. The clip save was restored first because saves
                // unwind in reverse order.
                canvas.restore();
            } else if (mPaint != null || mKeepTransformMatrix) {

                // Move canvas to this component, and include the pivot point in the transformation
                canvas.translate(mX + pivotXSub, mY + pivotYSub);
                // This path makes no matrix save. Every translate is undone by hand below, so the
                // canvas leaves with the matrix it came in with. The children-only path further
                // down applies no clipping at all.
                if (mClippingEnabled) {
                    setupClipping(canvas);
                }

                drawSelf(canvas, state);
                if (mChildren != null) {

                    // Jump back to the pivot point position since all children are relative their parent's pivot point
                    canvas.translate(-pivotXSub, -pivotYSub);

                    drawChildren(canvas, x, y, state);

                    // Move canvas back to absolute location
                    canvas.translate(-mX, -mY);
                } else {

                    // A single call undoes both parts of the first translate when no children are
                    // drawn.
                    canvas.translate(-pivotXSub - mX, -pivotYSub - mY);
                }

                if (mClippingEnabled) {
                    canvas.restore();
                }
            } else {

                // Not drawn itself but can have visible children, optimized drawing without any transformations
                if (mChildren != null) {
                    // Skipping the translate pair at the origin saves two canvas calls. Either way
                    // the children get x, y as their world origin.
                    if (mX == 0f && mY == 0f) {
                        drawChildren(canvas, x, y, state);
                    } else {
                        canvas.translate(mX, mY);
                        drawChildren(canvas, x, y, state);
                        canvas.translate(-mX, -mY);
                    }
                }
            }
        }


    }

    /**
     * Draws this component, without its children, onto the specified canvas.
     * This also updates its transform matrix if it is kept.
     * @param canvas the canvas to draw onto
     * @param state the current drawing state
     */
    protected void drawSelf(Canvas canvas, DrawingState state) {

        // Save the transform matrix if required.
        if (mKeepTransformMatrix) {
            // The matrix is read before drawing, so it is the full transform of the content
            // top-left, including ancestors and 3D projection.
            if (mTransformMatrix == null) {
                mTransformMatrix = new Matrix();
            }
            canvas.getMatrix(mTransformMatrix);
        }

        // mTransparent stays true until a paint with non-zero alpha is set, so an unprepared
        // component never draws itself or its background.
        if (!mTransparent) {
            // 0.9980392 is 1 - ARGB_PRECISION. A descendant alpha above it rounds to 255 and is
            // treated as opaque.
            if (state.mDescendantAlpha < 0.9980392f) {
                // Temporarily combine the own alpha with the inherited descendant alpha
                final float a = getAlpha();
                // a is the paint byte divided by 255, so setAlpha(a) afterwards rounds back to the
                // same byte. Example: byte 200 and descendant alpha 0.5 give 0.392, drawn as
                // round(100.0) = 100.
                final float alpha = a * state.mDescendantAlpha;
                if (alpha > 0) {
                    // setAlpha notifies alpha listeners, so each such draw sends two
                    // notifications. If the combined value is below ARGB_PRECISION, the component
                    // is flagged transparent until setAlpha(a) clears the flag again.
                    setAlpha(alpha);
                    if (mBackgroundPaint != null) {
                        drawBackground(canvas);
                    }
                    onDraw(canvas);
                    setAlpha(a);
                }
            } else {
                if (mBackgroundPaint != null) {
                    drawBackground(canvas);
                }
                onDraw(canvas);
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        // The background's own alpha is scaled by the component alpha and then restored, so the
        // stored color keeps its alpha. Example: background alpha 128 and paint byte 128 give
        // round(128 * 0.502) = 64.
        final int backgroundAlpha = mBackgroundPaint.getAlpha();
        final int combinedAlpha = Math.round(backgroundAlpha * getAlpha());
        if (combinedAlpha > 0) {
            mBackgroundPaint.setAlpha(combinedAlpha);
            // The canvas origin is the content top-left here, so the background covers the content
            // but not the padding.
            canvas.drawRect(0f, 0f, mWidth, mHeight, mBackgroundPaint);
            mBackgroundPaint.setAlpha(backgroundAlpha);
        }
    }

    /**
     * Draws the children onto the specified canvas.
     * This is just delegating the work to every child's
     * draw method.
     * @see #draw
     * @param canvas the canvas to draw onto
     * @param worldX the absolute worldX position on screen this component was last drawn
     * @param worldY the absolute worldY position on screen this component was last drawn
     * @param state
     */
    protected void drawChildren(Canvas canvas, float worldX, float worldY, DrawingState state) {

        // Sort if required, then loop over components and draw them
        if (mChildSortingEnabled) {
            // Callers only reach this when mChildren is not null.
            sortChildren();
            final int nbrChildren = mChildren.size();
            final Component[] sorted = mSorted;
            for (int i = 0; i < nbrChildren; i++) {
                Component child = sorted[i];
                child.draw(canvas, worldX, worldY, state);
            }
            // Clearing drops the references after drawing, so this array does not keep removed
            // children alive.
            Arrays.fill(mSorted, null);
        } else {
            final ArrayList<Component> children = mChildren;
            final int nbrChildren = children.size();
            for (int i = 0; i < nbrChildren; i++) {
                final Component child = children.get(i);
                child.draw(canvas, worldX, worldY, state);
            }
        }
    }

    /**
     * Saves the canvas clip state and clips the canvas to this component, including padding.
     * @param canvas
     */
    private void setupClipping(Canvas canvas) {
        // Saves the clip only. Callers pair this with a canvas.restore after drawing the children.
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        // Take padding into account here.
        final float width = (mWidth + mPadding.left +  mPadding.right);
        final float height = (mHeight + mPadding.top + mPadding.bottom);
        canvas.clipRect(-mPadding.left, -mPadding.top, width - mPadding.left, height - mPadding.top);
    }

    /**
     * Calculates whether the current component should be culled or not.
     * 
     * @param canvas the canvas to draw onto
     * @param l left position to draw from
     * @param t top position to draw from
     * @param r right position to draw to
     * @param b bottom position to draw to
     * @param cullingArea area to cull against
     * @return true if drawing should be culled, else false.
     */
    protected boolean cull(Canvas canvas, float l, float t, float r, float b, RectF cullingArea) {
        // A null area never culls. The test is strict, so a rect touching the area edge is still
        // drawn. Example: with area right 100, l = 100 is kept and l = 100.5 is culled.
        boolean culled = (cullingArea != null && (
                l > cullingArea.right || t > cullingArea.bottom
                || r < cullingArea.left || b < cullingArea.top));
        // The culled state and its listeners are only updated when the result changes.
        if (culled != mSetToCulled) {
            mSetToCulled = culled;
            updateCulling();
        }
        return culled;
    }

    /**
     * Update culling state.
     */
    protected void updateCulling() {
        boolean culled;
        if (mParent != null) {
            // A component counts as culled when it or any ancestor is culled.
            culled = mSetToCulled || mParent.mCulled;
        } else {
            culled = mSetToCulled;
        }
        if (culled != mCulled) {
            cullingChanged(culled);
        }
    }

    /**
     * Update culling state and recursively call cullingChanged on all
     * descendants that also changed their culling state.
     *
     * @param culled whether the component has been culled
     */
    protected void cullingChanged(boolean culled) {
        mCulled = culled;

        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyCullingChanged(this, culled);
        }

        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = mChildren.get(i);
            // Propagation stops at children whose state does not change, since their subtrees
            // already agree.
            boolean childCulled = culled || child.mSetToCulled;
            if (childCulled != child.mCulled) {
                child.cullingChanged(childCulled);
            }
        }
    }

    /**
     * Copies the children into mSorted and sorts them there on their order,
     * leaving mChildren unchanged.
     */
    protected void sortChildren() {
        // Sort drawing order using insertion sort and store this sorting
        // in another array than the original.
        // Insertion sort is good for when most components are already sorted.
        final ArrayList<Component> children = mChildren;
        final int nbrChildren = children.size();
        // The array is reallocated when it is too small or more than four times the child count,
        // which bounds memory after many removals. Example: 10 children keep an array of up to 40
        // slots, while 41 slots are replaced by 10.
        if (mSorted == null || mSorted.length < nbrChildren || mSorted.length > nbrChildren * 4) {
            mSorted = new Component[nbrChildren];
        }
        // When the array is longer than the list, ArrayList.toArray nulls the slot after the last
        // child. Only the first nbrChildren slots are used.
        mChildren.toArray(mSorted);
        Component[] sorted = mSorted;
        // Insertion sort
        for (int j = 1; j < nbrChildren; j++) {
            final Component key = sorted[j];

            // Optimization, the component is already sorted
            final float keyOrder = key.mOrder;
            // Strict comparisons keep the sort stable: children with equal order keep their list
            // order.
            if (keyOrder < sorted[j - 1].mOrder) {
                sorted[j] = sorted[j - 1];
                int i = j - 2;
                // The negated form keeps shifting past entries whose order is NaN. A NaN key fails
                // the test above and stays where it is.
                while (i >= 0 && !(keyOrder >= sorted[i].mOrder)) {
                    sorted[i + 1] = sorted[i];
                    i--;
                }
                sorted[i + 1] = key;
            }
        }
    }

    /**
     * Called when this component has been added to a parent.
     */
    public void onAddedTo(Component parent) {
        // Do nothing by default.
    }

    /**
     * Called when this component has been removed from a parent.
     */
    public void onRemovedFrom(Component parent) {
        // Do nothing by default.
    }

    /**
     * Called when this component has been added to a scene.
     * @param scene the scene it was added to
     */
    @SuppressWarnings("unused")
    public void onAddedToScene(Scene scene) {
        // By default this does nothing.
    }

    /**
     * Called when this component has been removed from a scene.
     * @param scene the scene it was removed from
     */
    @SuppressWarnings("unused")
    public void onRemovedFromScene(Scene scene) {
        // By default this does nothing.
    }

    /**
     * Draws this component.
     * @param canvas the canvas to draw on
     */
    @SuppressWarnings("unused")
    public void onDraw(Canvas canvas) {
        // By default this does nothing. This is an empty hook to use should you wish to draw something.
    }

    /** @see java.lang.Object#toString() */
    public String toString() {
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        return toShortString() + " [x=" + mX + ", y=" + mY + ", w=" + mWidth + ", h=" + mHeight + ", visible=" + mVisible+ ", culled=" + mCulled + ", wx=" +
                getWorldX()+ ", wy=" +getWorldY() + ", drawnleft=" + mDrawnLeft + ", drawntop="+ mDrawnTop + 
                ", children=" +  nbrChildren + ", scene=" + (mScene != null ? mScene.toShortString() : null) +
                ", parent=" + (mParent != null ? mParent.toShortString() : null) + "]";
    }

    /**
     * Returns a string describing this component in some larger detail.
     * 
     * @return a string describing this component
     */
    public String toLongString() {
        final int nbrChildren = mChildren != null ? mChildren.size() : 0;
        final String bounds = "" + (mX + getPointX(0f)) + ", " + (mY + getPointY(0f)) + ", " + (mX + getPointX(1f)) + ", " + (mY + getPointY(1f));
        final String alpha = mPaint != null ? "" + getAlpha() : "none";
        final String screenBounds = mKeepTransformMatrix ? ""
                + ComponentTransform.calculateComponentBoundingRectOnScreen(this)
                : "none";
        return toShortString() + " [x=" + mX + ", y=" + mY + ", z=" + mZ + ", w=" + mWidth + ", h=" + mHeight + ", bounds=(" + bounds + ")"
                + ", visible=" + mVisible + ", culled=" + mCulled +  ", alpha=" + alpha + ", descalpha=" + mDescendantAlpha 
                + ", worldx=" + getWorldX() + ", worldy=" + getWorldY() + ", worldz=" + getWorldZ()
                + ", worldbounds=(" + (getWorldX() + getPointX(0f)) + ", " + (getWorldY() + getPointY(0f)) + ", " + (getWorldX() + getPointX(1f)) + ", " + (getWorldY() + getPointY(1f)) + ")"
                + ", scalingx=" + mScalingX + ", scalingy=" + mScalingY
                + ", drawnleft=" + mDrawnLeft + ", drawntop="+ mDrawnTop + ", screenbounds=" + screenBounds
                + ", order=" + mOrder + ", children=" +  nbrChildren + ", scene=" + (mScene != null ? mScene.toShortString() : null)
                + ", parent=" + (mParent != null ? mParent.toShortString() : null) + "]";
    }

    /**
     * Returns a short string representation of this component, including its
     * simple class name, hash code and name if it has one.
     * 
     * @return a short string representation
     */
    public String toShortString() {
        String className = getClass().getName();
        int index = className.lastIndexOf('.');
        if (index != -1) {
            className = className.substring(index + 1);
        }
        String id = className + "@" + Integer.toHexString(hashCode());
        if (mName != null) {
            id = mName + " (" + id + ") ";
        }
        return id;
    }


    /**
     * Sets the camera projection of this component. {@link #PROJECTION_3D} creates a 3D camera for this component.
     * 
     * @param projection the projection to use
     * @see #setCameraPerspective(float)
     */
    public void setCameraProjection(int projection) {
        // Only a change has any effect, so a repeated PROJECTION_3D keeps the existing camera and
        // its perspective.
        if (projection != mProjection) {
            mProjection = projection;
            // Any other value drops this component's camera. mAffectsDrawingState stays set.
            if (projection == PROJECTION_3D) {
                mCamera3d = new Camera();
                setCameraPerspective(1.0f);
                mAffectsDrawingState = true;
            } else {
                mCamera3d = null;
            }
        }
    }

    /**
     * Sets the 3d floating point perspective projection factor to create a better perspective effect.
     * 
     * @param factor the factor to divide {@code 6200f * density / dpi} with in order to get the eye z position
     * @see #setCameraProjection(int)
     */
    public void setCameraPerspective(float factor) {
        if (mCamera3d != null) {
            // setLocation is not available before Honeycomb MR 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

                // Example: density 2 at 320 dpi gives 6200 * 2 / 320 = 38.75, and factor 1 puts
                // the eye at z 38.75. A larger factor moves it closer. Without a scene context,
                // 6200 is used as is.
                float v = 6200f;
                if (mScene != null && mScene.getContext() != null) {
                    DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
                    v *= metrics.density / metrics.densityDpi;
                }
                // The clamp also catches zero, which would otherwise divide by zero below.
                if (factor < 0.00001f) {

                    // Never use a negative perspective. Limit it to a reasonable value.
                    factor = 0.00001f;
                }
                mCamera3d.setLocation(0f, 0f, v / factor);
            }
        }
    }

    /**
     * Calculate the screen scaling factor at a certain z position. This is based on current 3d perspective.
     *
     * @param z the z position to get scaling factor for
     * @return the scaling factor, or 1 if this component has no camera
     */
    public float getCameraPerspectiveScaling(float z) {
        if (mCamera3d != null) {
            // A matrix and an array are allocated on every call. The camera state is saved and
            // restored, so drawing is not affected.
            final Matrix tmpMatrix = new Matrix();
            mCamera3d.save();
            mCamera3d.translate(0, 0, z);
            mCamera3d.getMatrix(tmpMatrix);
            mCamera3d.restore();
            float[] v = new float[9];
            tmpMatrix.getValues(v);
            // MSCALE_X of the projected matrix is the horizontal size factor at depth z.
            return v[Matrix.MSCALE_X];
        }
        return 1f;
    }

    /**
     * Find the closest component, starting with this one and traversing the ancestors, that has its own 3d camera.
     * 
     * @return the closest component with a 3d camera, otherwise null.
     */
    public Component findCameraComponent() {
        Component parent = this;
        while (parent != null) {
            if (parent.mCamera3d != null) {
                return parent;
            }
            parent = parent.mParent;
        }
        return null;
    }

    /**
     * Set whether this component should be drawn with high quality.
     *
     * Defaults to false.
     *
     * @param highQuality true to enable high quality
     */
    public void setHighQuality(boolean highQuality) {
        mHighQuality = highQuality;
    }

    /**
     * Returns whether this component should be drawn with high quality.
     *
     * @return true if high quality is enabled. Default is false.
     * @see #setHighQuality(boolean)
     */
    public boolean isHighQuality() {
        return mHighQuality;
    }

    /**
     * Prepare for drawing by creating a paint for this component if it does not have one.
     */
    public void prepareForDrawing() {

        // An existing paint is kept. A new paint has alpha 255, so setPaint clears mTransparent
        // and the component starts drawing itself.
        if (mPaint == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Enable anti-aliasing and bitmap filtering
                setPaint(new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            } else {
                setPaint(new Paint());
            }
        }
    }

    /**
     * Check whether the component is prepared for drawing, which means that it contains a paint object which the component
     * is drawn with. To prepare a component for drawing, one can call {@link #prepareForDrawing()}.
     * 
     * @return true if the component is prepared for drawing and false if not.
     */
    public boolean isPreparedForDrawing() {
        return mPaint != null;
    }

    /**
     * Get the listeners for this component. The listeners are created the first time this method is called.
     *  
     * @return the listeners
     */
    public ComponentListeners getListeners() {
        if (mComponentListeners == null) {
            mComponentListeners = new ComponentListeners();
        }
        return mComponentListeners;
    }

    /**
     * Get the debug helper for this component. The debug helper is created the first time this method is
     * called, which also prepares the component for drawing.
     *
     * @return The {@link ComponentDebug} instance used for this component.
     */
    public ComponentDebug getDebug() {
        if (mDebug == null) {
            mDebug = new ComponentDebug(this);

            // Make sure the component is drawn
            if (!isPreparedForDrawing()) {
                prepareForDrawing();
            }
        }
        return mDebug;
    }

    /**
     * Set whether or not to keep an updated transform matrix on each draw. The
     * transform matrix describes how the component is currently transformed.
     * 
     * @param enabled true to enable or false to disable updating transform matrix
     *
     * @see ComponentTransform#calculateComponentBoundingRectOnScreen(Component)
     */
    public void setKeepUpdatedTransformMatrix(boolean enabled) {
        mKeepTransformMatrix = enabled;
    }

    /**
     * Get the current transform matrix. Returns null if a transform matrix is
     * not kept, or no draw operations have been called since the transform matrix
     * was enabled.
     * 
     * @return the current transform matrix, or null if not available
     *
     * @see #setKeepUpdatedTransformMatrix(boolean)
     */
    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * Get a new iterator that returns all children of this component.
     * 
     * @return a new iterator
     * @see #getFastIterator()
     */
    public Iterator<Component> getIterator() {
        return new ComponentIterator<Component>();
    }

    /**
     * Get an iterator over the children of this component that reuses a preallocated iterator, reset on each
     * call. Since the same iterator is returned each time, it must not be used in nested loops.
     * 
     * @return an iterator that avoids iterator allocations
     *
     * @see #getIterator()
     */
    public Iterator<Component> getFastIterator() {
        if (mFastIterator == null) {
            mFastIterator = new ComponentIterator<Component>();
        } else {
            // reset re-reads the child count. A caller still looping over the previous result is
            // reset along with it.
            mFastIterator.reset();
        }
        return mFastIterator;
    }

    /** @see java.util.Iterator */
    public class ComponentIterator<T> implements Iterator<T>, Iterable<T> {
        private int mIndex;
        /**
         * The size is read when the iterator is created or reset. Children added later are not
         * returned, while removal through remove keeps index and size in step.
         */
        private int mSize = mChildren != null ? mChildren.size() : 0;
        public void reset(){
            mIndex = 0;
            mSize = mChildren != null ? mChildren.size() : 0;
        }
        public boolean hasNext(){
            return mIndex < mSize;
        }
        public T next(){
            return (T)mChildren.get(mIndex++);
        }
        public void remove(){
            // Remove the child last returned by next()
            if (mIndex > 0) {
                // Removal shifts later children down one slot, so the index steps back and the
                // following next() returns the child after the removed one.
                removeChildAt(mIndex - 1);
                mIndex--;
                mSize--;
            }
        }
        public Iterator<T> iterator(){
            return this;
        }
    }

    protected void assertContext() {
        if (mScene == null || mScene.getContext() == null) {
            throw new IllegalStateException("A Scene with a Context must be provided.");
        }
    }

    /**
     * Interface for implementing components that rely on a bitmap, for example
     * an image component or an animated component.
     */
    public interface BitmapComponent {

        /**
         * Get the bitmap used by the component.
         * @return the bitmap, may return null
         */
        Bitmap getBitmap();

    }

    /**
     * Interface for implementing components that rely on a text, for example
     * a text component.
     */
    public interface TextComponent {

        /**
         * Get the text used by the component.
         * @return the text, may return null
         */
        CharSequence getText();

    }

    /**
     * Drawing state used when drawing into the supplied canvas. The states form a chain, where each
     * component that affects the drawing state uses the next state in the chain for its descendants.
     */
    protected static class DrawingState {

        /**
         * Any inherited 3D camera projection, normally this comes from the nearest 3D camera component in the ancestry
         * of this component.
         */
        protected Camera mCamera3d;

        /**
         * The area to cull against, or null if no culling area is used.
         */
        protected RectF mCullingArea;

        /**
         * The descendant alpha accumulated from the ancestors.
         */
        protected float mDescendantAlpha = 1f;

        /**
         * Temporary workspace objects, shared by all states in the chain.
         */
        protected Temps mTemps;

        /**
         * The next state in the set of drawing states.
         */
        protected DrawingState mNext;

        /**
         * Create a new drawing state instance.
         */
        public DrawingState() {
            // Temps are created once per chain head and shared by every following state, so their
            // objects only hold values for the duration of a single call.
            mTemps = new Temps();
        }

        /**
         * Create a state that shares the supplied temporary objects.
         */
        private DrawingState(Temps temps) {
            mTemps = temps;
        }

        /**
         * Create a new drawing state with the specified capacity, i.e. the number of following states
         * to create up front.
         *
         * @param capacity the number of objects in the set of drawing states
         */
        public DrawingState(int capacity) {
            // Preallocates capacity states after this one, all sharing this state's Temps.
            this();

            DrawingState state = this;
            for (int i = 0; i < capacity; i++) {
                DrawingState next = new DrawingState(mTemps);
                state.mNext = next;
                state = next;
            }
        }

        /**
         * Set up the next state from this state and the properties of the supplied component.
         *
         * @param c the component that modifies the state by its properties
         * @return the next state, updated with the effects of the component
         */
        public DrawingState createFrom(Component c) {

            // Re-use next for this state so no new states are allocated once the chain is created.
            if (mNext == null) {
                // States are created on demand and then reused. A chain grows to the deepest
                // nesting of state-affecting components and allocates nothing after that.
                mNext = new DrawingState(mTemps);
            }

            // An inherited camera takes precedence, while the component's own culling area takes precedence.
            mNext.mCamera3d = mCamera3d == null ? c.mCamera3d : mCamera3d;
            mNext.mCullingArea = c.mCullingArea != null ? c.mCullingArea : mCullingArea;
            // Multiplies down the chain. Example: ancestors at 0.5 and this component at 0.5 give
            // its descendants 0.25.
            mNext.mDescendantAlpha = c.mDescendantAlpha * mDescendantAlpha;
            // Siblings share the returned object. Each sibling that affects the state overwrites
            // every field before drawing its own subtree, so nothing carries over between
            // siblings.
            return mNext;
        }

        /**
         * Clears the references to the 3D camera and the culling area.
         */
        public void clear() {
            mCamera3d = null;
            mCullingArea = null;
        }

        /**
         * Drawing state work objects that should be re-used as much as possible.
         */
        protected static class Temps {

            /**
             * A temporary matrix.
             */
            protected Matrix mMatrix = new Matrix();

            /**
             * A temporary rect.
             */
            protected RectF mRect = new RectF();
        }
    }
}
