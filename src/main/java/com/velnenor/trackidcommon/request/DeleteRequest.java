package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.EmptyResult;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 *
 * The Request of deleting a user activity
 *
 */
public class DeleteRequest extends HistoryRequest {


    private static final String TAG = "DeleteRequest";
    private final Link mDeleteLink;

    /**
     * create an instance of DeleteRequest
     *
     * @param context pass by caller thread
     * @param deleteLink for delete query
     */
    public DeleteRequest(Context context, Link deleteLink) {
        super(context);
        mDeleteLink = deleteLink;
    }

    @Override
    protected boolean execute() {
        return delete();
    }



    /**
     * Delete track identification item from server
     */
    private boolean delete() {
        EmptyResult ret = null;
        VolleyDownloader<EmptyResult> helper = new VolleyDownloader<EmptyResult>();
        //Only issue a delete request, if it is possible to do so.
        if (mDeleteLink != null && !TextUtils.isEmpty(mDeleteLink.href)) {
            Log.d(TAG, mDeleteLink.href);
            ret = helper.deleteObjectAndBlock(mDeleteLink.href, EmptyResult.class);
        }
        return ret != null;
    }


}
