/*
 * Drives a device's main screen over Bluetooth. It opens FindBluetoothActivity to pick a device,
 * connects through BluetoothService, and mirrors the status bytes held in DataService onto the
 * switch, preset, temperature dial, room temperature and hold views. Incoming data flows from the
 * GetBluetoothDataImplements callbacks into DataService, and a delayed message to mHandler then
 * redraws everything through initStatus on the main thread. Taps on the switch, preset and dial
 * change DataService bytes locally, and ok() writes them to the device on a worker thread and then
 * reconnects. A broadcast receiver lets other components request 3K data, and its arrival is
 * announced to MpActivity by broadcast.
 */
package stat.heaterlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import stat.heaterlibrary.Bin.BluetoothBin;
import stat.heaterlibrary.help.ByteHelp;
import stat.heaterlibrary.help.DialogHelp;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.implements1.GetBluetoothDataImplements;
import stat.heaterlibrary.service.BluetoothService;
import stat.heaterlibrary.service.DataHelpService;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.service.DataTypeService;
import stat.heaterlibrary.sql.SetupData;
import stat.heaterlibrary.view.TempSetupView;

public class MainActivity extends Activity {
    /**
     * Action and extra key a broadcast must carry to reach MainReceiver; the extra's value picks
     * the request, and only get3k is handled.
     */
    public static final String MainActivityIntentAction = "MainActivityIntentAction";
    public static final String ReceiverId = "ReceiverId";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int FindBluetooth = 11;
    private static final int LinkOk = 12;
    private static final int ToHoldActivity = 13;
    private MainReceiver mainReceiver;

    private ImageView switch_imageView;
    private ImageView imageView_hold;
    private ImageView preset_imageView;
    private ImageView imageView_logo;
    private TextView temp_textView;
    private TextView blue_textView;
    private TextView roomTemp_textView;
    private TempSetupView tempSetupView;
    private BluetoothService bluetoothService;
    private SetupData setupData;
    private DataService dataService;
    private DataTypeService dataTypeService;
    private DataHelpService dataHelpService;
    private TextView textView_30;
    private TextView textView_5;
    /**
     * Last temperature reported by the dial listener, handed to HoldActivity as its Temp extra; it
     * stays 0 until the dial reports once.
     */
    private float aTemp;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // The finder is launched first, yet its result reaches onActivityResult only after
        // onCreate returns, so initBluetooth below has already built bluetoothService by then.
        toFindBluetoothActivity(true);
        // initService and initView must run before initListener, which uses dataService and
        // tempSetupView.
        initService();
        initView();
        initListener();
        initReceiver();

        // iconId 2 shows the logo with its layout image, 3 shows it with logo5, and any other
        // value, including the missing-extra default -1, leaves the layout's visibility as it is.
        int iconId = getIntent().getIntExtra("iconId", -1);
        if(iconId==2){
            imageView_logo.setVisibility(View.VISIBLE);
        }
        if(iconId==3){
            imageView_logo.setVisibility(View.VISIBLE);
            imageView_logo.setImageResource(R.drawable.logo5);
        }
        initBluetooth();
    }

    private void initBluetooth() {
        // Every UI change in these callbacks goes through runOnUiThread, so they can be called
        // from any thread.
        bluetoothService = new BluetoothService(MainActivity.this, new GetBluetoothDataImplements() {
            @Override
            public void getData(byte[] bs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
                MyLog.log("bs:" + bs.length + ":" + ByteHelp.bytes2HexString(bs));
                // Received bytes are stored with the current device type, and the redraw goes
                // through initStatusThread, so it runs about 200 ms later on the main thread via
                // mHandler.
                dataService.setBs(bs, dataTypeService.getType());
                byte[] bs2 = dataService.getBs();
                MyLog.log("dataService:" + bs2.length + ":" + ByteHelp.bytes2HexString(bs2));
                initStatusThread();
            }

            @Override
            public void noData() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        Toast.makeText(MainActivity.this, R.string.UnableToGetBluetoothData, Toast.LENGTH_LONG).show();
                        // A failed read overwrites the saved link name and closes the service.
                        clearLinkName();
                        close();
                    }
                });
            }

            @Override
            public void sendSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
            }

            @Override
            public void sendFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog(d);
                        Toast.makeText(MainActivity.this, R.string.FailedToSend, Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void linkOk() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.ValueConnectSuccesfllyStartReading, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void linkError() {
                // The service is closed on the callback's own thread before the wait dialog is
                // dismissed.
                bluetoothService.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
            }

            @Override
            public void getData3K(byte[] bs) {
                // 3K data is stored in dataService and then announced by a broadcast carrying
                // MpActivity.get3kOk on MpActivityAction; a null array or an exception only logs.
                if(bs!=null) {
                    try {
                        dataService.set3k(bs);
                        MyLog.log("3k list.size" + dataService.get3k().toString());
                        Intent in=new Intent(MpActivity.MpActivityAction);
                        in.putExtra(MpActivity.MpReceiverId,MpActivity.get3kOk);
                        sendBroadcast(in);
                        MyLog.log("sendBroadcast");
                    } catch (Exception e) {
                        MyLog.log("", e);
                    }
                }
                else{
                    MyLog.log("3k==null");
                }

            }
        });
    }

    private void initReceiver() {
        // Registered here and unregistered in onDestroy; the receiver lets other components ask
        // this activity to fetch 3K data through its bluetoothService.
        mainReceiver=new MainReceiver();
        IntentFilter if1=new IntentFilter(MainActivityIntentAction);
        registerReceiver(mainReceiver,if1);
    }

    /**
     * Has the signature of a layout onClick handler and starts the same 3K request a MainReceiver
     * broadcast does.
     */
    public void test(View view) {
        get3k();
    }


    private void get3k() {
        // Sends the request only when both services exist; the answer comes back later through
        // getData3K, not as a return value.
        if(bluetoothService!=null){
            MyLog.log("写入数据");

            if(dataService!=null){

                bluetoothService.get3k();
            }
        }
    }

    /**
     * Only acts while linked. Address and name are read before close() so the rebuilt service can
     * connect to the same device. initBluetooth() replaces bluetoothService, so init() and
     * connect() act on the new instance. The sleep blocks the calling thread for one second.
     */
    private void reconnection(){
        try {
            if(bluetoothService!=null&&bluetoothService.isLink()) {
                showDialog();
                String address = bluetoothService.getAddress();
                String name = bluetoothService.getName();
                close();
                Thread.sleep(1000);
                initBluetooth();
                if(bluetoothService.init()){
                    bluetoothService.connect(address,name);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    public void moreBluetooch(View view) {
        // Drops the current link before the finder opens with IsAuto false; the choice made there
        // returns through onActivityResult under FindBluetooth.
        bluetoothService.close();
        toFindBluetoothActivity(false);
    }

    /**
     * Dismisses whatever dialog d holds at the moment the runnable runs on the UI thread; a null
     * or hidden dialog is ignored.
     */
    private void closeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
            }
        });
    }
    /**
     * Overload that dismisses the dialog passed in instead of reading the field when the runnable
     * runs.
     */
    private void closeDialog(final Dialog d) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
            }
        });
    }

    /**
     * Overwrites the FindBluetoothActivity.Name entry in SetupData; called when no data could be
     * read.
     */
    private void clearLinkName() {
        setupData.save(FindBluetoothActivity.Name, "");
    }

    /**
     * b is passed as IsAuto; the start-up call and ok() pass true, moreBluetooch passes false.
     */
    private void toFindBluetoothActivity(boolean b) {
        Intent intent = new Intent(this, FindBluetoothActivity.class);
        intent.putExtra(FindBluetoothActivity.IsAuto, b);
        startActivityForResult(intent, FindBluetooth);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Without a link it only reopens the finder; with one, addTime, save and reconnection run in
     * that order on a worker thread, so reconnection's one-second sleep does not block the UI.
     */
    public void ok(View view) {
        if(!bluetoothService.isLink()){
            toFindBluetoothActivity(true);
            MyLog.log("!isLink");
        }
        else {
            showDialog();
            new Thread() {
                @Override
                public void run() {
                    // addTime runs before save, so any change it makes to dataService is part of
                    // what save writes; reconnection comes last and replaces the service the write
                    // went through.
                    dataService.addTime();
                    save();
                    reconnection();
                }
            }.start();
        }
    }

    /**
     * The single wait dialog; showDialog, closeDialog and the callbacks read and write it only
     * inside runOnUiThread runnables, so all access happens on the main thread.
     */
    Dialog d;

    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already on screen is kept, so the calls from ok() and then
                // reconnection() show one dialog, not two.
                if (d == null || !d.isShowing()) {
                    d = DialogHelp.getWaitDialog(MainActivity.this);
                    d.show();
                }
            }
        });
    }


    private void save() {
        // Persists dataService first, then sends the type-specific byte form from getBs4type;
        // nothing is sent when bluetoothService is null.
        dataService.save();
        if(bluetoothService!=null){
            MyLog.log("写入数据");

            if(dataService!=null){
                byte[] bs =dataService.getBs4type(dataTypeService.getType());
                MyLog.log(ByteHelp.bytes2HexString(bs));
                bluetoothService.writeBytes(bs);
            }
        }
    }


    private void showBs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] bs = dataService.getBs();
                byte[] bs2 = dataService.getBs4type(dataTypeService.getType());
                String s = "";
                for (int i = 0; i < bs.length; i++) {
                    s += i + ":" + bs[i] + ",\n";
                }
                String s2 = "";
                for (int i = 0; i < bs2.length; i++) {
                    s2 += i + ":" + bs2[i] + ",\n";
                }
                MyLog.log(s);
                new AlertDialog.Builder(MainActivity.this).setMessage(s).setNegativeButton("确定 ", null).show();
                new AlertDialog.Builder(MainActivity.this).setMessage(s2).setNegativeButton("确定 ", null).show();
            }
        });
    }


    public void nextPreset(View view) {
        //获取预设状态
        int mode=dataService.next4Data();
        //显示温度档状态
        showMode(mode);
        // get1() == 0 is the state showSwitch handles as case 0; in any other state the preset is
        // only displayed, not stored.
        int status1=dataService.get1();
        if(status1==0){
            //如果是自动状态下 设置 手动状态 ok
            switch_imageView.setImageResource(R.drawable.auto);
            // Only applies in the auto state. 2H = 1 marks a manual preset, byte 3 takes the
            // preset's temperature and byte 4 the preset index. The low nibble keeps the hold
            // state from getHold_holiday(0, 2, 3).
            dataService.set2H(1);
            int modeData=dataService.getModeData(mode);
            dataService.set3((byte) modeData);
            dataService.set4(mode);
            int holdValue=dataService.getHold_holiday(0,2,3);
            dataService.set2L(holdValue);
            switch_imageView.setImageResource(R.drawable.manual);
        }
    }

    private void showMode(int mode) {
        //获取预设状态图片，设置预设状态图片
        int image=dataService.get4Image(mode);
        showPreset(image);
        //根据温度档状态设置温度档 ok
        switch(mode) {
            // Mode 0 hides the dial; mode 1 shows it on the 10 scale and modes 2 to 4 on the 30
            // scale; any other mode keeps the current visibility and scale.
            case 0:
                showTemp(false);
                break;
            case 1:{
                showTemp(true);
                to10();
            }break;
            case 2:
            case 3:
            case 4:{
                showTemp(true);
                to30();
            }break;
            default:
                break;
        }
        //根据温度档状态设置温度值 ok
        final int modeData=dataService.getModeData(mode);
        // The mode's temperature goes through the delayed showTemp(int), so it lands after the
        // scale change above has been applied.
        showTemp(modeData);
    }

    /**
     * Waits about 200 ms on a new thread, then calls showData on the UI thread; an interrupt
     * during the wait skips the update.
     */
    private void showTemp(final int modeData) {
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(modeData);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Only textView_30 is relabelled; textView_5 keeps its text on both scales.
     */
    private void to30() {
        tempSetupView.to30();
        textView_30.setText("30℃");
    }

    private void to10() {
        tempSetupView.to10();
        textView_30.setText("10℃");
    }

    /**
     * Created with no Looper argument during field initialization, so it is bound to the main
     * thread's looper and initStatus runs there; message 0 is the only one acted on.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    initStatus();
                    break;
            }
        }
    };
    /**
     * Posts message 0 after about 200 ms, so each data arrival redraws the whole status once, on
     * the main thread.
     */
    private void initStatusThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(200);
                    mHandler.sendEmptyMessage(0);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Asks dataService for the switch value that follows the current one and redraws for it.
     */
    public void nextSwitch(View view) {
        //获取状态
        int bs = dataService.getNext1();
        //设置关闭状态图片
        showSwitch(bs);
    }

    private void showSwitch(final int switchValue) {
        // get1Image returning -1 skips all redrawing and calls reconnection instead.
        int imageId=dataService.get1Image(switchValue);
        if(imageId==-1){
            reconnection();
        }else {
            switch_imageView.setImageResource(imageId);
            switch (switchValue) {
                case 0: {
                    //自动模式
                    int status = dataService.get2();
                    // The status byte is split by 16: the quotient picks how the auto state is
                    // restored here, and showHold reads the remainder; e.g. 0x23 gives h = 2, the
                    // manual temperature from get3(), with a remainder of 3.
                    int h = status / 16;
                    switch (h) {
                        case 0: {
                            //恢复温度档 定时
                            int time = dataHelpService.getTime();
                            // Hour h of the week is kept at byte 6 + h, so a time of 3 reads byte 9.
                            int mode = dataService.getByte(time + 6);
                            //恢复温度值
                            int modeData = dataService.getModeData(mode);

                            // showMode redraws the preset, and set3 and set4 then store the same
                            // temperature and mode, so the bytes match what is shown.
                            showMode(mode);
                            dataService.set3((byte) modeData);
                            dataService.set4(mode);
                        }
                        break;
                        case 1: {
                            //手动温度档
                            switch_imageView.setImageResource(R.drawable.manual);
                            //获取保存手动设置温度档模式
                            int get4 = dataService.get4();
                            //show温度档模式
                            showMode(get4);
                        }
                        break;
                        case 2: {
                            //手动
                            switch_imageView.setImageResource(R.drawable.manual);
                            preset_imageView.setImageResource(R.drawable.manual);
                            //恢复手动温度值
                            int temp = dataService.get3();
                            //show温度
                            showTemp(temp);
                        }
                        break;
                        default:
                            break;
                    }
                    // The preset icon is made visible in every auto sub-state, including an
                    // unmatched h.
                    preset_imageView.setVisibility(View.VISIBLE);
                }
                break;
                case 1: {
                    //关闭模式
                    //设置关闭 状态图片 显示
                    setTemp("--");
                    // Each non-auto case hides the dial and the preset icon, writes set2H(0) and
                    // re-stores getHold_holiday(0, 2, 3) through set2L.
                    showTemp(false);
                    preset_imageView.setVisibility(View.INVISIBLE);
                    dataService.set2H(0);
                    //设置温度值为 60
                    dataService.set3((byte) 60);
                    //保存 holiday
                    int holdLow=dataService.getHold_holiday(0, 2, 3);
                    dataService.set2L(holdLow);
                }
                break;
                case 2: {
                    //加热模式
                    setTemp("--");
                    showTemp(false);
                    preset_imageView.setVisibility(View.INVISIBLE);
                    dataService.set2H(0);
                    //设置温度值为 0
                    dataService.set3((byte) 0);
                    //设置温度档为 0
                    dataService.set4(0);
                    //保存 holiday
                    int holdLow=dataService.getHold_holiday(0, 2, 3);
                    dataService.set2L(holdLow);
                }
                break;
                case 3: {
                    //制冷模式
                    showTemp(false);
                    // Unlike cases 1 and 2 the text is not set to "--": the value from get15 is
                    // stored through set3 with mode 1 and shown on the 10 scale after the same 200
                    // ms delay that showTemp(int) uses.
                    preset_imageView.setVisibility(View.INVISIBLE);
                    //设置10度刻度展示
                    to10();

                    //恢复15值       恢复温度值
                    final int value15=dataService.get15();
                    dataService.set2H(0);
                    dataService.set3((byte) value15);
                    //设置温度档 1
                    dataService.set4(1);
                    //保存 holiday
                    int holdLow=dataService.getHold_holiday(0, 2, 3);
                    dataService.set2L(holdLow);
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showData(value15);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            }
        }
    }

    /**
     * ic_launcher serves as a no-image marker from get4Image, so the preset view keeps its current
     * image.
     */
    private void showPreset(int image) {
        if (image!=R.drawable.ic_launcher){
            preset_imageView.setImageResource(image);
        }

    }

    /**
     * Shows or hides the dial together with its two scale labels.
     */
    private void showTemp(boolean b) {
        if(b){
            tempSetupView.setVisibility(View.VISIBLE);
            textView_30.setVisibility(View.VISIBLE);
            textView_5.setVisibility(View.VISIBLE);
        }else{
            tempSetupView.setVisibility(View.INVISIBLE);
            textView_30.setVisibility(View.INVISIBLE);
            textView_5.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null text is ignored.
     */
    private void setTemp(String s) {
        if(s!=null){
            temp_textView.setText(s);
        }
    }

    /**
     * Runs on the main thread through mHandler: switch and temperature first, then room
     * temperature, then the hold icon.
     */
    private void initStatus() {
        showSwitch(dataService.get1());
        showRoomTemp();
        showHold();
    }

    private void showRoomTemp() {
        // Room temperature is read only for device type 2; other types get a placeholder.
        if (dataTypeService.getType() == 2) {
            double roomTemp = dataService.getRoomTemp();
            roomTemp_textView.setText(roomTemp+"°c");
        } else {
            roomTemp_textView.setText("___");
        }
    }

    private void showHold() {
        byte status2=dataService.get2();
        // byteToInt then % 16 keeps the remainder of the status byte; 2 or 3 pick hold_holday_2,
        // so 0x23 shows it while 0x21 shows hold_holiday.
        int h=ByteHelp.byteToInt(status2)%16;
        MyLog.log("showHold:"+h);
        if(h==3||h==2){
            imageView_hold.setImageResource(R.drawable.hold_holday_2);
        }else{
            imageView_hold.setImageResource(R.drawable.hold_holiday);
        }
    }

    /**
     * Values are in half degrees: 43 moves the dial to 43 and shows 21.5. Zero shows "--" and
     * leaves the dial where it was.
     */
    private void showData(int tempValue) {
        if(tempValue==0){
            String s="--";
            temp_textView.setText(s);
        }else
        {
            tempSetupView.setTemp(tempValue);
            temp_textView.setText(""+(tempValue/2.0));
        }
    }

    private void initService() {
        // Runs before initView and initListener, whose handlers use these services.
        dataService = DataService.GetBin(this);
        setupData = SetupData.getSetupData(this);
        dataHelpService=new DataHelpService();
        dataTypeService= DataTypeService.getBin();
    }

    private void initListener() {
        tempSetupView.setTempListener(new TempSetupView.TemptListener() {
            @Override
            public void getTemp(float temp) {
                // aTemp keeps the latest value for HoldActivity even when the state below is not
                // auto.
                aTemp=temp;
                temp_textView.setText("" + temp);
                int status1=dataService.get1();
                // Only the auto state turns manual here: set2H(2) matches case 2 in showSwitch,
                // and the temperature is stored doubled, so 21.5 becomes 43, the unit showData
                // halves again.
                if(status1==0) {
                    //设置手动状态下
                    dataService.set2H(2);
                    dataService.set3((byte) (temp * 2));
                    //保存 holiday
                    int holdLow = dataService.getHold_holiday(0, 2, 3);
                    dataService.set2L(holdLow);
                    switch_imageView.setImageResource(R.drawable.manual);
                    preset_imageView.setImageResource(R.drawable.manual);
                }
            }
        });
        imageView_hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hold screen returns through onActivityResult under ToHoldActivity.
                Intent intent=new Intent(MainActivity.this,HoldActivity.class);
                intent.putExtra(HoldActivity.Temp,aTemp);
                startActivityForResult(intent, ToHoldActivity);
            }
        });
    }

    /**
     * Touches that no child view consumed reach this method and go on to the dial, whose return
     * value decides whether the event counts as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tempSetupView.onTouchEvent(event);
    }

    private void initView() {
        imageView_logo= (ImageView) findViewById(R.id.imageView_logo);
        textView_5= (TextView) findViewById(R.id.textView_5);
        textView_30= (TextView) findViewById(R.id.textView_30);
        tempSetupView= (TempSetupView) findViewById(R.id.tempSetupView);
        temp_textView= (TextView) findViewById(R.id.temp_textView);
        switch_imageView= (ImageView) findViewById(R.id.switch_imageView);
        imageView_hold= (ImageView) findViewById(R.id.imageView_hold);
        preset_imageView= (ImageView) findViewById(R.id.preset_imageView);
        blue_textView= (TextView) findViewById(R.id.blue_textView);
        roomTemp_textView = (TextView) findViewById(R.id.roomTemp_textView);
    }
    public void toSelectSetup(View view) {
        startActivity(new Intent(this,SelectSetupActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.log("onDestroy()");
        // The receiver is unregistered and the link closed when the activity is destroyed; close
        // tolerates a null service.
        if(mainReceiver!=null){
            unregisterReceiver(mainReceiver);
        }
        close();
    }

    private void close() {
        if (bluetoothService != null) {
            bluetoothService.close();
        }
    }
    private byte[] getTempBytes(){
        byte[] bs=new byte[184];
        for (int i=0;i<bs.length;i++){
            bs[i]=1;
        }
        return bs;
    }
    public static final int get3k=11;

    /**
     * Public and static, so it outlives this instance; it holds the name set just before the last
     * connect from onActivityResult.
     */
    public static String lineName;
    private String name;
    private String address;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case FindBluetooth:{
                // Only RESULT_OK with non-null data is handled; any other result leaves the
                // activity without a new connection.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Ids 1 and 2 both end the activity with the nobluetooth message; 3
                        // carries name and address extras, 4 a BluetoothBin as JSON; the default 0
                        // and other ids do nothing.
                        int id = data.getIntExtra(FindBluetoothActivity.Id, 0);
                        switch (id) {
                            case 1:{
                                Toast.makeText(MainActivity.this, R.string.nobluetooth, Toast.LENGTH_LONG).show();
                                finish();
                            }break;
                            case 2:{
                                Toast.makeText(MainActivity.this, R.string.nobluetooth, Toast.LENGTH_LONG).show();
                                finish();
                            }break;
                            case 3:{
                                name = data.getStringExtra(FindBluetoothActivity.Name);
                                address = data.getStringExtra(FindBluetoothActivity.Address);
                                if (name != null && address != null) {
                                    // An existing link is closed and the UI thread sleeps 300 ms
                                    // before the same service instance is initialised again.
                                    if (bluetoothService != null && bluetoothService.isLink()) {
                                        try {
                                            close();
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A failed init ends the activity; otherwise the name is shown
                                    // and a connect failure only shows a toast.
                                    if (!bluetoothService.init()) {
                                        Toast.makeText(MainActivity.this, R.string.nobluetooth, Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        lineName=name;
                                        blue_textView.setText(name);
                                        try {
                                            bluetoothService.connect(address, name);
                                        } catch (Exception e) {
                                            MyLog.log("", e);
                                            Toast.makeText(MainActivity.this,R.string.failure,Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }break;
                            case 4:{
                                String gsonStr=data.getStringExtra(FindBluetoothActivity.Bin);
                                Gson gson=new Gson();
                                if(gsonStr!=null){
                                    BluetoothBin bin=gson.fromJson(gsonStr,BluetoothBin.class);
                                    // A null gsonStr skips everything, while a null bin skips
                                    // connecting after init has already run.
                                    if(!bluetoothService.init()){
                                        Toast.makeText(MainActivity.this,R.string.nobluetooth,Toast.LENGTH_LONG).show();
                                        finish();
                                    }else{
                                        if(bin!=null){
                                            // These locals shadow the name and address fields,
                                            // which stay unchanged; the view shows getShowName
                                            // while connect gets getName.
                                            String name=bin.getName();
                                            String address=bin.getAddress();
                                            lineName=name;
                                            blue_textView.setText(bin.getShowName());
                                            bluetoothService.connect(address,name);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } break;
            case ToHoldActivity:{
                MyLog.log("ToHoldActivity");
                // Re-reads the hold icon from the status byte, whatever resultCode is.
                showHold();
            }break;
        }
    }

    private void myShowDialog(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setMessage(name).show();
            }
        });

    }


    /**
     * Inner class, so it reaches this activity's get3k; ids other than get3k, including the
     * missing-extra -1, are ignored.
     */
    class MainReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.log("MainActivity onReceive");
            int id=intent.getIntExtra(ReceiverId,-1);
            switch (id){
                case get3k:
                    get3k();
                    break;
            }
        }
    }
}
