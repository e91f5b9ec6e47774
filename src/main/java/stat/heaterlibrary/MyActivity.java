/*
 * Base activity that hides the title bar and tracks every live instance in one static list, so
 * home can finish all of them at once; each instance adds itself in onCreate and removes itself in
 * onDestroy.
 */
package stat.heaterlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import stat.heaterlibrary.help.MyLog;

public class MyActivity extends Activity{
	/**
	 * Shared by all subclasses and created lazily by the first onCreate.
	 */
	private static List<Activity> list_activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		if (list_activity==null) {
			list_activity=new ArrayList<>();
		}
		list_activity.add(this);
	}
	public void home(View view) {
		MyLog.log("list_activity:"+list_activity.size());
		for (Activity a : list_activity) {
			if (a!=null) {
				a.finish();
			}
		}
		// Cleared at once; the later onDestroy calls then remove from an empty list, which does
		// nothing.
		list_activity.clear();
	}
	public void back(View view) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list_activity.remove(this);
	}

}
