package com.fenribex.view.adapters;

import android.view.View;

/**
 * Clear button listener. It removes the row's download through the adapter.
 */
class ActiveDownloadsAdapter$5 implements View.OnClickListener {

	private ActiveDownloadsAdapter adapter;
	
	ActiveDownloadsAdapter$5(ActiveDownloadsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.clearFile(view);
	}

}
