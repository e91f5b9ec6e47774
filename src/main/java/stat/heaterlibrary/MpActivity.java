/*
 * Shows one day of heater history as two line charts, room and set temperature on one and open
 * percentage on the other, with one point per ten minutes. onCreate builds the views and charts,
 * registers a receiver, then shows a wait dialog and broadcasts a get3k request to MainActivity.
 * When a broadcast carrying get3kOk arrives, the receiver forwards it to mHandler, which closes
 * the dialog and loads the full data from DataService. Choosing a weekday button cuts that day's
 * 144 samples out of the stored lists and redraws both charts. The field week is the day shown;
 * the date default, the radio listener and each redraw all read or set it.
 */
package stat.heaterlibrary;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stat.heaterlibrary.Bin.ThermometerBin;
import stat.heaterlibrary.help.DialogHelp;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.service.DataService;

public class MpActivity extends MyActivity{
	
	private LineChart lineChart;
	private LineChart lineChart_2;
	private TextView open_textView;
	private TextView set_textView;
	private TextView room_textView;
	private RadioGroup radioGroup;
	private List<RadioButton> list_RadioButton;
	private List<String> list_week_1;
	private List<String> list_week_2;
	/**
	 * Day index 0 to 6 with Sunday as 0, matching the order of the radio buttons and label lists;
	 * getData uses it to pick which block of 144 samples to show.
	 */
	private int week;
	
	/**
	 * Full history from dataService.get3k(); stays null until the get3kOk message arrives, and
	 * showWeekData checks for that.
	 */
	private ThermometerBin  thermometerBin;
	private DataService dataService;
	private MpReceiver mpReceiver;
	/**
	 * Action the MpReceiver listens on; the int extra under MpReceiverId says which reply arrived.
	 */
	public final static String MpActivityAction="MpActivityAction";
	public final static String MpReceiverId="MpReceiverId";
	/**
	 * Used both as the broadcast extra value and as the handler's message code, so the receiver
	 * can pass it straight through.
	 */
	public final static int get3kOk=11;
	/**
	 * Runs on the main thread, so chart and dialog work from the receiver goes through here.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case get3kOk:
				DialogHelp.close(d);
				show3k();
				break;
			// The failure toast appears only when the dialog still reports showing after close and
			// no data has been loaded.
			case 0:
				DialogHelp.close(d);
				if(d!=null&&d.isShowing()){
					if (thermometerBin==null) {
						Toast.makeText(MpActivity.this,R.string.failure,Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps depend on their order: initView must find the views before the charts and
		// listener use them, initData must fill the day names before initStatus labels the
		// buttons, and the receiver is registered before get3k asks for data. Any exception stops
		// the remaining steps and is only logged.
		try{
        setContentView(R.layout.mp);
        dataService=DataService.GetBin(this);
        initView();
		initLineChart();
		initLineChart2();
		initData();
		initListener();
        initReceiver();
        get3k();
        initStatus();
		}catch(Exception e){MyLog.log("",e);}
		
	}
	private void initStatus() {
		showDate();
	}
	private void showDate() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the 0-based
		// index; Wednesday gives 4 - 1 = 3.
		week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
		showRadioButton(week);
	}
	private void showWeekData(int week) {
		showWeek(week);
		// With no data loaded, both charts end up with no data; the random sample sets passed
		// first are replaced by null straight away.
		if(thermometerBin==null){
			lineChart_2.setData(generateDataLine2(1));
	    	lineChart.setData(generateDataLine(1));
	    	lineChart_2.setData(null);
	        lineChart_2.animateX(1000);
	        lineChart.setData(null);
	        lineChart.animateX(1000);
		}else{
			ThermometerBin bin = getData(week);
			// getData returns null when a list is missing or too short for this day, so both
			// charts are cleared instead of drawn.
			if (bin==null) {
				lineChart_2.setData(null);
		        lineChart_2.animateX(1000);
		        lineChart.setData(null);
		        lineChart.animateX(1000);
				return;
			}
			List<Double> room = bin.getList_room();
			List<Double> set = bin.getList_set();
			List<Double> kai = bin.getList_kai();
			LineDataSet lineDataSet_room = getLineData(room,Color.rgb(50, 254, 50),getString(R.string.RoomTemperature));
			LineDataSet lineDataSet_set = getLineData(set,Color.rgb(50, 50, 254),getString(R.string.SetTemperature));
			lineDataSet_room.setDrawCubic(true);
			lineDataSet_set.setDrawCubic(true);
			MyLog.log(room.toString());
			MyLog.log(set.toString());
			MyLog.log(kai.toString());
			ArrayList<LineDataSet> sets = new ArrayList<>();
			sets.add(lineDataSet_room);
			sets.add(lineDataSet_set);
			// Both temperature sets share the same 144 time labels, so index i on either line is
			// the same time of day.
			LineData cd = new LineData(getTimeLabels(), sets);
			lineChart.setData(cd);
			lineChart.animateX(1000);
			
			// Open percentage is drawn as straight segments with a half-transparent red fill under
			// the line.
			LineDataSet lineDataSet_kai = getLineData(kai,Color.rgb(254, 50, 50),getString(R.string.OpenPercentage));
			lineDataSet_kai.setDrawCubic(false);
			lineDataSet_kai.setDrawFilled(true);
			lineDataSet_kai.setFillAlpha(128);
			lineDataSet_kai.setFillColor(Color.RED);
			ArrayList<LineDataSet> sets2 = new ArrayList<>();
			sets2.add(lineDataSet_kai);
			LineData cd2 = new LineData(getTimeLabels(), sets2);
			lineChart_2.setData(cd2);
			lineChart_2.animateX(1000);
		}
	}
	/**
	 * Each value becomes one entry whose x is its index in the list, so index i lines up with
	 * label i from getTimeLabels.
	 */
	private LineDataSet getLineData(List<Double> list,int color,String name) {
		ArrayList<Entry> e1 = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			double d = list.get(i);
			// ii is computed only for the log line; the entry keeps the full value cast to float.
			int ii = (int) d;
			MyLog.log("d:"+d+"ii:"+ii);
			Entry entry=new Entry((float)d, i);
			e1.add(entry);
		}
		LineDataSet d1 = new LineDataSet(e1,name);
		d1.setLineWidth(3f);
		d1.setCircleSize(0f);
        d1.setHighLightColor(color);
        d1.setColor(color);
        d1.setCircleColor(color);
        return d1;
	}
	/**
	 * Builds one random series of 24 whole values from 5 to 29 at x positions 0 to 23, placed
	 * against the 144 time labels.
	 */
	private LineData generateDataLine(int cnt) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		int i;
		for (i = 0; i < 24; i++) {
			e1.add(new Entry((int) (Math.random() * 25) + 5, i));
		}
		LineDataSet d1 = new LineDataSet(e1, "");
		d1.setLineWidth(3f);
		d1.setCircleSize(5f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        int color = 0xFF4DBA79;
		d1.setColor(color);
		d1.setCircleColor(color);

		ArrayList<Entry> e2 = new ArrayList<Entry>();
		for (i = 0; i < 24; i++) {
			e2.add(new Entry(e1.get(i).getVal()-24, i));
		}
		LineDataSet d2 = new LineDataSet(e2, "New DataSet " + cnt + ", (2)");
		d2.setLineWidth(3f);
		d2.setCircleSize(5f);
		d2.setHighLightColor(Color.rgb(244, 117, 117));
		d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		LineData cd = new LineData(getTimeLabels(), sets);
		return cd;
	}
	/**
	 * Each day owns 144 consecutive samples, so day 2 reads indices 288 to 431. Null comes back
	 * when any list is null or shorter than stop; showing Saturday (day 6) needs every list to
	 * hold at least 1008 values.
	 */
	private ThermometerBin getData(int week) {
		ThermometerBin bin=null;
		int start=week*144;
		int stop=(week+1)*144;
		List<Double> list_kai = thermometerBin.getList_kai();
		List<Double> list_room = thermometerBin.getList_room();
		List<Double> list_set = thermometerBin.getList_set();
		MyLog.log("start:"+start);
		MyLog.log("stop:"+stop);
		if (list_kai==null||list_room==null||list_set==null) {
			return bin;
		}
		MyLog.log("list_room:"+list_room.size());
		MyLog.log("list_set:"+list_set.size());
		MyLog.log("list_kai:"+list_kai.size());
		if (stop>list_room.size()||stop>list_kai.size()||stop>list_set.size()) {
			return bin;
		}
		bin=new ThermometerBin();
		List<Double> list_kai2=new ArrayList<Double>();
		List<Double> list_room2=new ArrayList<Double>();
		List<Double> list_set2=new ArrayList<Double>();
		// Copies one day's slice of each list, so all three results have exactly 144 entries that
		// line up with the labels from getTimeLabels.
		for (int i = start; i < stop; i++) {
			list_kai2.add(list_kai.get(i));
			list_room2.add(list_room.get(i));
			list_set2.add(list_set.get(i));
		}
		bin.setList_kai(list_kai2);
		bin.setList_room(list_room2);
		bin.setList_set(list_set2);
		return bin;
	}


/**
 * Called from the handler once the get3kOk reply has arrived; it loads the data and redraws the
 * day already selected.
 */
private void show3k() {
	MyLog.log("show3k");
	thermometerBin=dataService.get3k();
	showWeekData(week);
	}

	/**
	 * Registered during onCreate and unregistered in onDestroy.
	 */
	private void initReceiver() {
		mpReceiver=new MpReceiver();
		IntentFilter in=new IntentFilter(MpActivityAction);
        registerReceiver(mpReceiver, in);
	}
	@Override
	protected void onDestroy() {
		// mpReceiver stays null if onCreate failed before initReceiver, and unregistering a
		// receiver that was never registered would throw.
		if (mpReceiver!=null) {
			unregisterReceiver(mpReceiver);
		}
		super.onDestroy();
	}
	public void toDialog(View view) {
		MyLog.log("toDialog");
	}
	class MpReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches no case and is ignored.
			int intExtra = intent.getIntExtra(MpReceiverId, -1);
			MyLog.log("onReceive:"+intExtra);
			switch (intExtra) {
			case get3kOk:
				mHandler.sendEmptyMessage(get3kOk);
				break;
			}
		}
	}
	/**
	 * Wait dialog shared between get3k, which opens it, and the handler, which closes it.
	 */
	Dialog d;
	/**
	 * Opens the wait dialog, then broadcasts to MainActivity's action with get3k as its request
	 * code; the wait ends when a get3kOk broadcast reaches MpReceiver.
	 */
	private void get3k() {
		d = DialogHelp.getWaitDialog(this);
		DialogHelp.show(d,mHandler);
		Intent in=new Intent(MainActivity.MainActivityIntentAction);
		in.putExtra(MainActivity.ReceiverId, MainActivity.get3k);

		sendBroadcast(in);
	}
	public void toDialog() {
	}
	private void initListener() {
		// Scans all seven buttons for the checked one, so week follows whichever button the group
		// reports as checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < 7; i++) {
					RadioButton rb = list_RadioButton.get(i);
					if (rb.isChecked()) {
						week = i;
						showWeekData(i);
					}
				}
			}
		});
	}
	private void showWeek(int i) {
		showRadioButton(i);
	}
	/**
	 * The chosen day gets its full name and the other six get short abbreviations; for example,
	 * index 1 shows Monday in full and SU, TU and so on for the rest.
	 */
	private void showRadioButton(int d) {
		for (int i = 0; i < 7; i++) {
			RadioButton rb = list_RadioButton.get(i);
			if(i==d){
				rb.setText(list_week_1.get(i));
			}else{
				rb.setText(list_week_2.get(i));
			}
		}
	}
	private void initView() {
		room_textView = (TextView) findViewById(R.id.room_textView);
		set_textView = (TextView) findViewById(R.id.set_textView);
		open_textView = (TextView) findViewById(R.id.open_textView);
		
		room_textView.setTextColor(Color.rgb(50, 254, 50));
		set_textView.setTextColor(Color.rgb(50, 50, 254));
		open_textView.setTextColor(Color.rgb(254, 50, 50));
		
		lineChart = (LineChart) findViewById(R.id.lineChart);
		lineChart_2 = (LineChart) findViewById(R.id.lineChart_2);
		
		// List order is the day index: position 0 is Sunday, matching list_week_1, list_week_2 and
		// Calendar minus 1.
		list_RadioButton=new ArrayList<>();
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_0));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_1));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_2));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_3));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_4));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_5));
		list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_6));
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		
	}
	/**
	 * Both lists run Sunday to Saturday, so a day index picks the same day from either list.
	 */
	private void initData() {
		 list_week_1=new ArrayList<>();
		 list_week_1.add(getString(R.string.Sunday));
		 list_week_1.add(getString(R.string.Monday));
		 list_week_1.add(getString(R.string.Tuesday));
		 list_week_1.add(getString(R.string.Wednesday));
		 list_week_1.add(getString(R.string.Thursday));
		 list_week_1.add(getString(R.string.Friday));
		 list_week_1.add(getString(R.string.Saturday));
		 list_week_2=new ArrayList<>();
		 list_week_2.add(getString(R.string.SU));
		 list_week_2.add(getString(R.string.MO));
		 list_week_2.add(getString(R.string.TU));
		 list_week_2.add(getString(R.string.WE));
		 list_week_2.add(getString(R.string.TH));
		 list_week_2.add(getString(R.string.FR));
		 list_week_2.add(getString(R.string.SA));
	}
	
	/**
	 * Setup for the open-percentage chart: "%" unit, no legend, x labels at the bottom and not
	 * centred, and five y labels.
	 */
	private void initLineChart2() {
		Typeface mTf =  Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");
		lineChart_2.setDrawYValues(false);
		lineChart_2.setDescription("");
		lineChart_2.setEnabled(false);
		
		lineChart_2.setDrawVerticalGrid(true);//绘制竖直方向的网格线
		lineChart_2.setDrawGridBackground(false);
		
		lineChart_2.setDrawLegend(false);//设置底部的label
		lineChart_2.setUnit("%");
		
		XLabels xl = lineChart_2.getXLabels();
		xl.setCenterXLabelText(false);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);//设置标签的位置
		xl.setTypeface(mTf);
		
		YLabels yl = lineChart_2.getYLabels();
		yl.setTypeface(mTf);
		yl.setLabelCount(5);//设置默认的标签数量

		lineChart_2.animateX(1000);//动画效果
	}
	/**
	 * Random series of 24 whole values from 0 to 99 at x positions 0 to 23; only the first data
	 * set goes into the result.
	 */
	private LineData generateDataLine2(int cnt) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		int i;
		for (i = 0; i < 24; i++) {
			e1.add(new Entry((int) (Math.random() * 100), i));
		}
		LineDataSet d1 = new LineDataSet(e1, "");
		d1.setLineWidth(3f);
		d1.setCircleSize(0f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
		d1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		ArrayList<Entry> e2 = new ArrayList<Entry>();
		for (i = 0; i < 24; i++) {
			e2.add(new Entry(e1.get(i).getVal()-30, i));
		}
		LineDataSet d2 = new LineDataSet(e2, "New DataSet " + cnt + ", (2)");
		d2.setLineWidth(3f);
		d2.setCircleSize(0f);
		d2.setHighLightColor(Color.rgb(244, 117, 117));
		d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		LineData cd = new LineData(getTimeLabels(), sets);
		return cd;
	}
	/**
	 * Setup for the temperature chart: "C" unit, no legend, centred x labels at the bottom, and
	 * five y labels.
	 */
	private void initLineChart() {
		Typeface mTf =  Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");
		lineChart.setDrawYValues(false);
		lineChart.setEnabled(false);
		lineChart.setDescription("");
		lineChart.setDrawVerticalGrid(true);//绘制竖直方向的网格线
		lineChart.setDrawGridBackground(false);
		
		lineChart.setDrawLegend(false);
		lineChart.setUnit("C");
        
        XLabels xl = lineChart.getXLabels();
        xl.setCenterXLabelText(true);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setTypeface(mTf);
        
		YLabels yl = lineChart.getYLabels();
		yl.setTypeface(mTf);
		yl.setLabelCount(5);
		
		lineChart.animateX(1000);
	}
	/**
	 * Builds 144 labels from 00:00 to 23:50 in ten-minute steps. The hour is padded to two digits.
	 * Minutes are always a multiple of ten, so they are either "00" or already two digits. For
	 * example, step 7 is 70 minutes and gives "01:10".
	 */
	private ArrayList<String> getTimeLabels() {
		ArrayList<String> m = new ArrayList<>();
		int hour=0;
		int min=0;
		for (int i = 0; i < 144; i++) {
			String sH="";
			if(hour==0){
				sH="00";
			}
			else if(hour<10){
				sH="0"+hour;
			}else{
				sH=""+hour;
			}
			String sM="";
			if(min==0){
				sM="00";
			}else{
				sM=""+min;
			}
			String s=sH+":"+sM;
			m.add(s);
			min+=10;
			// After six steps min reaches 60, so it wraps to 0 and the hour goes up by one.
			if(min==60){
				hour++;
				min=0;
			}
		}
		return m;
	}
}
