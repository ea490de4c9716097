/*
 * Shows the signed-in Facebook user's name and profile picture. It prefers values cached by
 * FacebookHelper and falls back to Graph API requests made with the active Session. Request
 * callbacks store their results in FacebookHelper and then update the views. The picture itself,
 * along with a blurred background, is rendered by ProfilePictureHelper.
 */
package com.velnenor.acr.profile;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.FacebookHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds profile image and name.
 */
public class ProfileTopFragment extends Fragment {
    /**
     * Fragment factory.
     *
     * @param args Arguments Bundle
     * @return The new fragment
     */
    public static ProfileTopFragment newInstance(Bundle args) {
        // The args are not stored, so the fragment is the same whatever Bundle is passed.
        ProfileTopFragment fragment = new ProfileTopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_top_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because every view is found through
        // getActivity().findViewById, which needs this fragment's layout already attached to the
        // activity.
        setProfileInformation();

    }

    /*
     * Retrieves profile information.
     */
    private void setProfileInformation() {
        // Name and picture are resolved independently, so a cached name can go with a network
        // request for the picture, and the reverse.
        if (!TextUtils.isEmpty(FacebookHelper.getUserName())) {
            setFaceBookProfileName();
        } else {
            requestAndShowProfileData();
        }

        if (!TextUtils.isEmpty(FacebookHelper.getUserPictureUrl())) {
            requestAndShowProfilePicture();
        } else {
            requestUrlAndShowProfilePicture();
        }
    }

    /*
     * Fetch Facebook profile information from their servers, and show it if fragment is visible.
     */
    private void requestAndShowProfileData() {
        Session session = Session.getActiveSession();
        // Without an open session nothing is requested, and the name is never set.
        if (session != null && session.getState().isOpened()) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        FacebookHelper.saveUserData(user.getId(), user.getName());
                    }
                    // The name is saved even if the fragment is no longer visible, so a later
                    // setProfileInformation finds it cached.
                    if (ProfileTopFragment.this.isVisible()) {
                        setFaceBookProfileName();
                    }
                }
            }).executeAsync();
        }
    }

    /*
     * Show the Facebook profile user name.
     */
    private void setFaceBookProfileName() {
        Activity activity = getActivity();
        // Re-reads the cached name, so if the Graph call returned no user this does nothing.
        if (!TextUtils.isEmpty(FacebookHelper.getUserName()) && activity != null) {
            TextView userName = (TextView)activity.findViewById(R.id.profile_user_name);
            if (userName != null) {
                userName.setVisibility(View.VISIBLE);
                userName.setText(FacebookHelper.getUserName());
            }
        }
    }

    /*
     * Fetch Facebook profile picture information from their servers.
     */
    private void requestUrlAndShowProfilePicture() {
        Session session = Session.getActiveSession();
        if (session != null && session.getState().isOpened()) {
            // With redirect=false the Graph picture endpoint returns JSON with the image url under
            // data, instead of the image bytes; type and size ask for a large 200 by 200 picture.
            Bundle params = new Bundle();
            params.putString("type", "large");
            params.putString("redirect", "false");
            params.putString("width", "200");
            params.putString("height", "200");

            new Request(
                session,
                "/me/picture",
                params,
                HttpMethod.GET,
                new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    if (response != null && response.getError() == null) {
                        JSONObject jObject =
                                (JSONObject)response.getGraphObject().getProperty("data");
                        if (jObject != null) {
                            String url = null;
                            try {
                                url = jObject.getString("url");
                            } catch (JSONException e) {
                            }
                            if (!TextUtils.isEmpty(url)) {
                                FacebookHelper.savePictureUrl(url);
                            }
                        }
                    }
                    // Called even when the request fails; with no URL saved, ProfilePictureHelper
                    // falls back to the blank default picture.
                    requestAndShowProfilePicture();
                }
            }).executeAsync();
        }
    }

    private void requestAndShowProfilePicture() {
        if (getActivity() != null) {
            ImageView roundPicture =
                    (ImageView)getActivity().findViewById(R.id.profile_user_picture);
            ImageView circleImage =
                    (ImageView)getActivity().findViewById(R.id.profile_picture_circle_view);
            View layout = getActivity().findViewById(R.id.profile_container);

            // All three views must exist; the picture is skipped entirely if any of them is
            // missing from the activity layout.
            if (roundPicture != null && circleImage != null && layout != null) {

                // The cast requires the host to be a MacaronActivity, which supplies the cached
                // image loading.
                ProfilePictureHelper.setProfilePictureAndBackground((MacaronActivity)getActivity(),
                        FacebookHelper.getUserPictureUrl(),
                        roundPicture, circleImage, layout);
            }
        }
    }

}
