package com.fenribex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenribex.util.Logger;

/**
 * MainActivity's binding to the download service, which keeps the service alive while the
 * activity is shown. The binder carries nothing.
 */
public class DownloadServiceConnection implements ServiceConnection {

	private final MainActivity activity;

	public DownloadServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.i("mg", activity.getClass().getSimpleName() + " connected to " + name.getClassName());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.i("mg", activity.getClass().getSimpleName() + " disconnected from " + name.getClassName());
	}
}
