package com.velnenor.acr.util;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnenor.acr.R;
import com.velnenor.trackidcommon.LoaderFactory;

/**
 * Fragment template that uses the Android Loader framework to run as a background task.
 * Respects the fragment life cycle, and handle orientation changes smoothly.
 * @param <V> Type of object to be loaded by this type of fragment
 */
public abstract class LoaderFragment<V> extends Fragment implements LoaderManager.LoaderCallbacks<V> {

    /**
     * Created in onActivityCreated, which runs before any loader is started here, so
     * onCreateLoader always sees it.
     */
    protected LoaderFactory<V> mLoaderFactory;
    protected Bundle mBundle;
    protected Loader<V> mProvidedLoader;

    /**
     * Constructor to be used by Fragment to be reinstantiated by the OS.
     *
     */
    public LoaderFragment() {

    }

    /**
     * Constructor to be used to pass local arguments to the Loader.
     * @param bundle Arguments needed to run the Loader
     * @param loaderId Identification of the Loader to run
     */
    public LoaderFragment(Bundle bundle, int loaderId) {
        // Copies the bundle so the caller's instance does not get the loader id key.
        mBundle = new Bundle(bundle);
        mBundle.putInt("LOADER_ID_KEY", loaderId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = createParentView(inflater, container);
        // The subclass layout must contain loader_fragment_main_view. It stays hidden until
        // onLoadFinished.
        returnView.findViewById(R.id.loader_fragment_main_view).setVisibility(View.INVISIBLE);

        View loadingView = returnView.findViewById(R.id.loading_view);
        // A layout without its own loading view gets one added and centred.
        if (loadingView == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE. The rule only applies when the root view is a
            // RelativeLayout.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            loadingView = inflater.inflate(R.layout.loading_view, null, false);
            ((ViewGroup)returnView).addView(loadingView, params);
        }
        loadingView.setVisibility(View.VISIBLE);
        return returnView;
    }

    @Override
    public void
            onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderFactory = createLoaderFactory();
        // Arguments from the constructor or setArguments win. Saved state is used after the
        // fragment is recreated, and it holds those same entries because onSaveInstanceState
        // copies them.
        if (mBundle == null) {
            mBundle = savedInstanceState;
        }
        // Without arguments no loader runs and the loading view stays shown.
        if (mBundle != null) {
            // restartLoader discards any earlier loader for this id, so data is fetched again each
            // time the activity is created. A missing id key gives 0.
            getLoaderManager().restartLoader(mBundle.getInt("LOADER_ID_KEY"),
                    mBundle, this);
        }
    }

    /**
     * Used by the OS when recreating objects.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Keeps mBundle in step with the framework arguments, so it still holds them when the
        // fragment is recreated.
        mBundle = args;
    }

    /**
     * Sets the Loader arguments for this Loader. Must be called before first time initialization
     * of this fragment to take effect. Afterwards, it has no purpose.
     * @param bundle Arguments needed to run the Loader
     * @param loaderId Identification of the Loader to run
     */
    public void setArguments(Bundle bundle, int loaderId) {
        // Unlike the constructor, this writes the id into the caller's bundle.
        bundle.putInt("LOADER_ID_KEY", loaderId);
        setArguments(bundle);
    }

    /**
     * Sets the Loader arguments for this Loader. Must be called before first time initialization
     * of this fragment to take effect. Afterwards, it has no purpose.
     * @param loaderId Identification of the Loader to run
     */
    public void setArguments(int loaderId) {
        Bundle bundle = new Bundle();
        bundle.putInt("LOADER_ID_KEY", loaderId);
        setArguments(bundle);
    }

    /**
     * Triggers the fetching of the data from the internet, database, or wherever it is
     * to be loaded from.
     */
    public void reloadData() {
        if (mBundle != null) {
            getLoaderManager().restartLoader(mBundle.getInt("LOADER_ID_KEY"), mBundle, this);
        }
        // Requires the view to exist. Calling this before onCreateView or after the view is
        // destroyed fails on null.
        getView().findViewById(R.id.loader_fragment_main_view).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mBundle != null) {
            // Persists the loader id and arguments so onActivityCreated can restart the same
            // loader.
            outState.putAll(mBundle);
        }
    }

    @Override
    public Loader<V> onCreateLoader(int id, Bundle args) {
        mProvidedLoader = mLoaderFactory.newInstance(getActivity(), args);
        return mProvidedLoader;
    }

    @Override
    public void onLoadFinished(Loader<V> loader, V data) {
        ViewGroup mainView = (ViewGroup) this.getView();
        mainView.findViewById(R.id.loader_fragment_main_view).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        populateView(data);
    }

    @Override
    public void onLoaderReset(Loader<V> loader) {

    }

    @Override
    public void onDestroy() {
        // Abandons only a started loader, before the subclass releases its own resources in
        // destroy().
        if (mProvidedLoader != null && mProvidedLoader.isStarted()) {
            mProvidedLoader.abandon();
        }
        destroy();
        super.onDestroy();
    }

    protected abstract View createParentView(LayoutInflater inflater, ViewGroup container);
    protected abstract LoaderFactory<V> createLoaderFactory();
    protected abstract void populateView(V data);
    protected abstract void destroy();
}
