package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class ClearHistoryRequest extends HistoryRequest{

	private final GetActivities.Type mType;
	private final HistoryDatabaseHelper mHistoryDbHelper;

	/**
	 * create an instance of ClearHistoryRequest
	 * 
	 * @param context pass by caller thread
	 * @param type type of history to be cleared
	 */
	public ClearHistoryRequest(Context context, GetActivities.Type type) {
		super(context);
		mType = type;
		mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
	}

	/**
	 * Deletes the user's activities of the type from the local database, then from the server.
	 * The server has no call that deletes them all, so each one is deleted through its full link,
	 * as DeleteRequest does. Succeeds only when every delete succeeded.
	 */
	@Override
	protected boolean execute() {
		boolean success = mHistoryDbHelper != null;
		if (success) {
			for (UserActivityData activity : mHistoryDbHelper.getUserActivities(null)) {
				if (isOfType(activity.objectType) && mHistoryDbHelper.deleteUserActivity(activity)
						== HistoryDatabaseHelper.DB_OPERATION_ERROR) {
					success = false;
				}
			}
		}
		// Without the user's APIs there is only the local history.
		Uri uri = GetAllHistoryRequest.getUserActivitiesUri(mType);
		while (success && uri != null) {
			GetActivities remote = new VolleyDownloader<GetActivities>()
					.getObjectAndBlock(uri.toString(), GetActivities.class);
			if (remote == null) {
				success = false;
			} else if (ListUtils.isEmpty(remote.data)) {
				break;
			} else {
				for (GetActivityData activity : remote.data) {
					success &= new DeleteRequest(mContext, activity.getFullLink()).execute();
				}
			}
		}
		return success;
	}

	/**
	 * A null type or ALL matches every activity; MUSIC matches tracks and TV everything else.
	 */
	private boolean isOfType(String objectType) {
		boolean isMusic = UserActivityData.ObjectType.TRACK.getType().equals(objectType);
		return mType == null || mType == GetActivities.Type.ALL
				|| (mType == GetActivities.Type.MUSIC) == isMusic;
	}
}
