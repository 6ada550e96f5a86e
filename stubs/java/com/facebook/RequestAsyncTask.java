// Stand-in for the Facebook SDK 3.x RequestAsyncTask, which no registry serves. The answers are
// local, so the requests run later on the main thread, where the real task delivers its callbacks.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request request : requests) {
				request.complete();
			}
		});
		return this;
	}
}
