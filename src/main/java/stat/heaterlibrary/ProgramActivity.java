/*
 * Menu screen whose buttons open ProgramReviewActivity or ProgramSettingActivity; toHome returns
 * RESULT_OK to the caller and closes this screen.
 */
package stat.heaterlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ProgramActivity extends MyActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);
	}

	public void toPreSetTemp(View view){
		startActivity(new Intent(this,ProgramReviewActivity.class));
	}
	public void toProgramSetting(View view){
		startActivity(new Intent(this,ProgramSettingActivity.class));
	}
	public void toHome(View view) {
    	setResult(RESULT_OK);
    	finish();
    }
}
