/*
 * Lets the user step through four preset modes and edit each one's temperature on TempSetupView.
 * The field i is the selected mode and is shared by the display, save and handler code.
 * DataService stores the values doubled, in half-degree steps, so read values are halved for
 * display and saved values are doubled. After creation and after each mode change, a short delayed
 * thread gets showType run on the main thread to load and draw that mode's value.
 */
package stat.heaterlibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.view.TempSetupView;

public class PreSetTempActivity extends MyActivity{
	
	/**
	 * Mode index 0 to 3 into list_image; mode 3 uses the 10 degree scale and the others use 30.
	 */
	private int i;
	private TextView   maxNumber_textView;
	private ImageView  imageView;
	private List<Integer> list_image;
	private TempSetupView tempSetupView;
	private TextView temp_textView;
	private float tempSave;
	private DataService dataService;
	/**
	 * Message 0 loads the current mode's value; message 1 only relabels the scale maximum for the
	 * current mode.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initStatus();
				break;
			case 1:
				if(i==3){
					maxNumber_textView.setText("10\u2103");
				}else{
					maxNumber_textView.setText("30\u2103");
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_set_temp);
		initService();
		initData();
        initView();
        initListener();
        // Posts message 0 after 300 ms, so the first showType runs on the main thread once the
        // views exist.
        initStatusThread();
	}

	private void initStatusThread() {
		
		new Thread(){
			public void run() {
				try {
					sleep(300);
					mHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			};
		}.start();
	}

	private void initService() {
		dataService=DataService.GetBin(this);
	}

	private void initStatus() {
		showType();
	}

	public void save(View view){
		// The value is sent doubled, so 21.5 degrees goes out as 43; a value that doubles to 256
		// (128.0) is refused with an error toast and nothing is saved.
		if ((int)(tempSave*2)==256) {
			Toast.makeText(this, R.string.SettingErrorPleaseReSet, Toast.LENGTH_LONG).show();
		}else{
		switch (i) {
		case 0:
			dataService.set12((int)(tempSave*2));
			break;
		case 1:
			dataService.set13((int)(tempSave*2));
			break;
		case 2:
			dataService.set14((int)(tempSave*2));
			break;
		case 3:
			dataService.set15((int)(tempSave*2));
			break;
		}
			Toast.makeText(this, R.string.SavedSuccessfully, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reads the stored doubled value and halves it; a stored 45 gives tempSave 22.5, the view gets
	 * 45 and the text shows "22.5".
	 */
	private void showType() {
		if (i >= 0 && i < list_image.size()) {
			if (i==3) {
				tempSetupView.to10();
			}else{
				tempSetupView.to30();
			}
			float data = 0;
				switch (i) {
				case 0:
					data = dataService.get12();
					break;
				case 1:
					data = dataService.get13();
					break;
				case 2:
					data = dataService.get14();
					break;
				case 3:
					data = dataService.get15();
					break;
				case 4:
					data = 0;
					break;
				}
				tempSave=data/2;
				tempSetupView.setTemp((int)data);
				temp_textView.setText(""+(data/2.0));
			imageView.setImageResource(list_image.get(i));
		}
	}

	private void showNumber() {
		if(i==3){
			maxNumber_textView.setText("10\u2103");
		}else{
			maxNumber_textView.setText("30\u2103");
		}
	}
	
	private void changeMaxThread() {
		new Thread(){
			public void run() {
				try {
					sleep(100);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			};
		}.start();
	}

	private void initData() {
		list_image=new ArrayList<>();
		list_image.add(R.drawable.comf_pre);
		list_image.add(R.drawable.semi_pre);
		list_image.add(R.drawable.ecoon_pre);
		list_image.add(R.drawable.antifro_pre);
	}


	/**
	 * Wraps after the last of the four modes, so 3 goes to 0.
	 */
	public void change(View view){
		i++;
		if (i >=list_image.size()) {
			i=0;
		}
		showData();
	}
	private void showData() {
		showNumber();
		imageView.setImageResource(list_image.get(i));
		// showType touches views, so after the 200 ms wait it runs through runOnUiThread.
		new Thread() {
			public void run() {
				try {
					sleep(200);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showType();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		.start();
	}

	private void initListener() {
		tempSetupView.setTempListener(new TempSetupView.TemptListener() {
			
			@Override
			public void getTemp(float temp) {
				// The view reports degrees, which are shown directly and kept for save, which
				// doubles them.
				tempSave=temp;
				temp_textView.setText(""+tempSave);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is handed to the setup view, so dragging anywhere on the
		// screen changes the temperature.
		return tempSetupView.onTouchEvent(event);
	}
	
	private void initView() {
		maxNumber_textView = (TextView) findViewById(R.id.maxNumber_textView);
		imageView = (ImageView) findViewById(R.id.imageView);
		tempSetupView = (TempSetupView) findViewById(R.id.tempSetupView);
		temp_textView = (TextView) findViewById(R.id.temp_textView);
	}

}
