/*
 * Runs the callback's start off the UI thread, then calls success with a result that is always
 * null. setCallback must come before execute.
 */
package com.oblevel.loading;

import android.os.AsyncTask;

public class Task extends AsyncTask{
	
	IAsyncTaskCallback itc ;

	@Override
	protected void onPostExecute(Object result) {
		itc.success(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
	    itc.start();
		return null;
	}

	public void setCallback(IAsyncTaskCallback itc){
		this.itc = itc;
	}
}
