/*
 * Two hooks a Task calls: start in the background, then success.
 */
package com.oblevel.loading;

public interface IAsyncTaskCallback {
	public void start();
	public void success(Object object);
}
