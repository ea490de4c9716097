package com.velnenor.trackidcommon.request;

import android.content.Context;

public class ClearHistoryRequest extends HistoryRequest{
	/**
	 * create an instance of ClearHistoryRequest
	 * 
	 * @param context pass by caller thread
	 */
	public ClearHistoryRequest(Context context) {
		super(context);
	}

	/**
	 * Does no work here and always reports success.
	 */
	@Override
	protected boolean execute() {
		return true;
	}
	
}
