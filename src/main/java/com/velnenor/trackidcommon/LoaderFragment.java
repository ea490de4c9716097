package com.velnenor.trackidcommon;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This {@link Fragment} handles the beheaviour of {@link LoaderManager.LoaderCallbacks}. This
 * class manages a loader for you and gives you the chance to abandon it on the way out.
 *
 * @param <V> the type of data the loader delivers
 */
public abstract class LoaderFragment<V> extends Fragment implements
        LoaderManager.LoaderCallbacks<V> {

    /**
     * {@link LoaderFactory} instance in charge of delivering the
     * {@link Loader} instance to be used.
     */
    protected LoaderFactory<V> mLoaderFactory;

    /**
     * The {@link Bundle} containing specific arguments for starting up the
     * {@link Loader}.
     */
    protected Bundle mBundle;

    /**
     * The actual {@link Loader} instance provided as the final product here by
     * the {@link LoaderFactory#newInstance(Context, Bundle)}.
     */
    protected Loader<V> mProvidedLoader;

    public LoaderFragment() {
        super();
    }

    /**
     * This constructor copies the {@link Bundle} and adds the loader id to the copy
     *
     * @param bundle the loader arguments
     * @param loaderId an id to help {@link LoaderManager#restartLoader(int, Bundle, LoaderManager.LoaderCallbacks)} perform its crucial tasks!
     */
    public LoaderFragment(Bundle bundle, int loaderId) {
        super();
        // Copies the bundle, so the caller's bundle never receives the loader id.
        mBundle = new Bundle(bundle);
        mBundle.putInt(Config.LOADER_ID_KEY, loaderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createParentView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory must exist before restartLoader, because onCreateLoader uses it.
        mLoaderFactory = createLoaderFactory();

        // With no bundle from a constructor or setArguments, the saved state, filled by
        // onSaveInstanceState, supplies the arguments and loader id.
        if (mBundle == null) {
            mBundle = savedInstanceState;
        }

        // Without a bundle no loader is started. restartLoader replaces any loader already running
        // under the same id.
        if (mBundle != null)
            getLoaderManager().restartLoader(mBundle.getInt(Config.LOADER_ID_KEY), mBundle, this);
    }

    protected abstract LoaderFactory<V> createLoaderFactory();

    protected abstract View createParentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Replaces any bundle given to the constructor.
        mBundle = args;
    }

    /**
     * This method automatically adjust the {@link Bundle} argument supplied with
     * the loader id key
     *
     * @param bundle the loader arguments
     * @param cachedLoaderKey the loader id
     */
    public void setArguments(Bundle bundle, int cachedLoaderKey) {
        // Modifies the caller's bundle in place.
        bundle.putInt(Config.LOADER_ID_KEY, cachedLoaderKey);
        setArguments(bundle);
    }

    /**
     * This method can be used by subclasses
     *
     * @param cachedLoaderKey the loader id
     */
    public void setArguments(int cachedLoaderKey) {
        Bundle bundle = new Bundle();
        bundle.putInt(Config.LOADER_ID_KEY, cachedLoaderKey);
        setArguments(bundle);
    }

    /**
     * This method forces the loader id's loader manager to restart the loader
     * instance.
     */
    public void reloadData() {
        if (mBundle != null)
            getLoaderManager().restartLoader(mBundle.getInt(Config.LOADER_ID_KEY), mBundle, this);
    }

    protected abstract void populateView(V data);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Arguments go into the saved state so onActivityCreated can restart the same loader after
        // recreation.
        if (mBundle != null)
            outState.putAll(mBundle);

    }

    protected abstract void destroy();

    @Override
    public Loader<V> onCreateLoader(int id, Bundle args) {
        mProvidedLoader = mLoaderFactory.newInstance(getActivity(), args);
        return mProvidedLoader;
    }

    @Override
    public void onLoadFinished(Loader<V> loader, V data) {
        populateView(data);
    }

    @Override
    public void onLoaderReset(Loader<V> loader) {
        // Nothing to reset; the populated view is kept.
    }

    @Override
    public void onDestroy() {
        // Only a started loader is abandoned, which tells it that its results will no longer be
        // used; destroy runs before super.onDestroy.
        if(mProvidedLoader!= null && mProvidedLoader.isStarted()){
            mProvidedLoader.abandon();
        }

        destroy();

        super.onDestroy();
    }
}
