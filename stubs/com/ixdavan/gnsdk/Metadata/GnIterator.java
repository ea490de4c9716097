package com.ixdavan.gnsdk.Metadata;

import java.util.Iterator;

/**
 * Stand-in for the recognition SDK's result iterator (the SDK is a native library that no
 * registry serves).
 */
public class GnIterator implements Iterator<Object> {

    private final Iterator<?> mItems;

    public GnIterator(Iterator<?> items) {
        mItems = items;
    }

    @Override
    public boolean hasNext() {
        return mItems.hasNext();
    }

    @Override
    public Object next() {
        return mItems.next();
    }
}
