package cn.calbefen.middleware;

import android.content.Intent;

/**
 * The host activity's lifecycle, as CalbefenPlatform forwards it.
 */
public interface ActivityListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onPause();

	void onResume();

	/**
	 * newIntent is the intent the host activity was started with again.
	 */
	void onNewIntent(Intent newIntent);

	void onStop();

	void onDestroy();

	void onRestart();
}
