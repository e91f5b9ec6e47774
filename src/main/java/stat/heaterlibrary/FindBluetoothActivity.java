/*
 * Scans for Bluetooth LE devices whose name contains nameFilter, gives each one a lasting display
 * name kept as a JSON array under the "Bins" key of SetupData, and hands a chosen device back to
 * the calling activity through setResult and finish. onCreate checks for BLE support and an
 * adapter, may ask the user to enable Bluetooth, and starts find only once checkLocation passes;
 * otherwise the scan starts later from onActivityResult or onRequestPermissionsResult. find arms a
 * timeout on mHandler that stops the scan and closes the activity if no matching device appeared.
 * Scan results are handled on the UI thread, where auto mode links at once to the saved device and
 * every other match is listed; a picked list item comes back as message 102.
 */
package stat.heaterlibrary;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stat.heaterlibrary.Bin.BluetoothBin;
import stat.heaterlibrary.adapter.FindBluetoothListAdapter;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.sql.SetupData;

/**
 * Scans for BLE devices whose name contains nameFilter. It always ends by setResult with an Id
 * code (1 no BLE, 2 no adapter, 4 device chosen) and finishes, or by finishing silently when
 * nothing was found.
 */
public class FindBluetoothActivity extends MyActivity {

	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult tells it apart from
	 * ToGpsSetting.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	// Stops scanning after 10 seconds.
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Set only in onCreate's BLE branch; find assumes it is non-null when it calls startLeScan.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	// Receives the device picked in the list (what == 102) and links to it
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 102:
					BluetoothBin bin = (BluetoothBin) msg.obj;
					link(bin);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Built by initLeScanCallback; the same instance must reach both startLeScan and stopLeScan so
	 * that the scan can be stopped.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private FindBluetoothListAdapter adapter;
	private Gson gson;
	private ListView listView;
    private boolean isAuto;
	/**
	 * Request code for the location permission prompt; onRequestPermissionsResult starts the scan
	 * when it sees it.
	 */
	private static final int ACCESS_LOCATION = 1001;

    /**
     * Extra keys for the result Intent; Name and Address are also the SetupData keys under which
     * the saved device is read in onCreate.
     */
    public static final String Bin = "bin";
    public static final String Name = "name";
    public static final String Address = "address";
    public static final String IsAuto = "IsAuto";
    public static final String Id = "id"; //1:手机没有蓝牙模块,2:手机不支持蓝牙,3:link,4:自动连接

    private ProgressBar progressBar1;
    @Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_bluetooth);
        gson = new Gson();
        // Auto mode is on unless the caller passes false.
        isAuto= getIntent().getBooleanExtra(IsAuto,true);
        setupData = SetupData.getSetupData(this);
        // linkName and linkAddress identify the saved device; if either is null, the auto-link
        // test in the scan callback never passes.
        linkName= setupData.read(Name);
        linkAddress= setupData.read(Address);
        MyLog.log("linkName:"+linkName);
        listView = (ListView) findViewById(R.id.listView);
		initListView();
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar);

		// Without BLE support the activity returns Id 1 at once, and neither the scan callback nor
		// the adapter is set up.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
            Intent in = new Intent();
            in.putExtra(Id,1);
            setResult(RESULT_OK, in);
			finish();
		} else {
			initLeScanCallback();

			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
                Intent in = new Intent();
                in.putExtra(Id,2);
                setResult(RESULT_OK, in);
				finish();
			} else {
				// The enable prompt does not block: checkLocation and find still run right after
				// it, and a RESULT_OK from the prompt calls find again, which resets the timeout.
				if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
				if (checkLocation())
					find();
			}
		}
	}

	private boolean checkLocation() {
		// Below Android M no runtime location check is made, so the scan may start at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//此时判断GPS勾上否
			if (!isGpsEnable(this)) {
				// Returns false so the caller does not scan; the scan resumes in onActivityResult
				// under ToGpsSetting.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, ToGpsSetting);
				return false;
			}

			int i1 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			int i2 = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
			// are granted; fine denied and coarse granted gives -1.
			final int i = i1 + i2;
			if (i != 0) {
				// The request is made about one second later, from a background thread that posts
				// it back to the UI thread; the scan then starts from onRequestPermissionsResult.
				new Thread() {
					public void run() {
						super.run();
						try {
							sleep(1000);
							runOnUiThread(new Runnable() {
								@RequiresApi(api = Build.VERSION_CODES.M)
								@Override
								public void run() {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                                            ACCESS_LOCATION);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// find is called whatever the user answered; the grant results are not checked here.
		case ACCESS_LOCATION: {
			find();
			break;
		}
		}
	}

	/**
	 * 判断是否已经获得授权
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		// Returns false on the first denial; an empty array yields true.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when either the GPS or the network provider is on, so network location alone is enough.
	 */
	public static final boolean isGpsEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);// GPS信号
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);// 网络定位

		return gps || network;
	}

	private void initListView() {

		adapter = new FindBluetoothListAdapter(this, mHandler);
		listView.setAdapter(adapter);
	}

	/**
	 * Request code for the location settings screen opened by checkLocation.
	 */
	private final int ToGpsSetting = 12;

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void find(View view) {
		Toast.makeText(this, R.string.StartTheSearch,Toast.LENGTH_LONG).show();
		find();
	}

    @Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running scan so that the callback no longer touches this activity's views.
		stopFind();
	}

	// autoLink
	private void link(BluetoothBin bin) {
        // Result Id 4 with the device as Gson JSON under Bin; used both for a list pick and for
        // auto-linking.
        Intent in = new Intent();
        in.putExtra(Bin,gson.toJson(bin));
        in.putExtra(Id,4);
        setResult(RESULT_OK, in);
        finish();
	}

	// handLink
	private void link(String name, String address) {
        // Result Id 3 carries the name and the address as two plain extras instead of JSON.
        Intent in = new Intent();
        in.putExtra(Name,name);
        in.putExtra(Address,address);
        in.putExtra(Id,3);
        setResult(RESULT_OK, in);
		finish();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void find() {
        MyLog.log("开始find()");
		// A scan asked for again gets its full period: the earlier timeout is dropped.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On timeout the scan is stopped; if no matching device was seen, a toast is shown
				// and the activity finishes without setResult, so the caller gets RESULT_CANCELED.
				stopFind();
                progressBar1.setVisibility(View.GONE);
                if(!haveAddress){
                    Toast.makeText(FindBluetoothActivity.this, R.string.nobluetooth,Toast.LENGTH_LONG).show();
                    finish();
                }
			}

		}, SCAN_PERIOD);

		// Results arrive through mLeScanCallback until stopFind or the timeout runs.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}
    /**
     * Set by the first matching scan result and never reset; it decides whether the timeout closes
     * the activity.
     */
    boolean haveAddress =false;
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void stopFind() {
		// The adapter is missing when the activity closed early without Bluetooth
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		invalidateOptionsMenu();
	}

    private SetupData setupData;
    private String linkName, linkAddress;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initLeScanCallback() {
		mLeScanCallback =

		new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                // Handling is posted to the UI thread because it touches views, the list adapter
                // and SetupData.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (device != null) {
                            String name = device.getName();
                            String address = device.getAddress();
                            if (name != null && address != null) {
                                // Devices without a name, or whose name does not contain
                                // nameFilter, are ignored.
                                int b= name.indexOf(nameFilter);
                                if(b>=0) {
                                    haveAddress =true;
                                    progressBar1.setVisibility(View.GONE);
                                    BluetoothBin bin = new BluetoothBin(name, address);
                                    // getShowName runs for each matching result and saves a new
                                    // STAT_n entry unless a stored entry satisfies MyEquals for
                                    // this bin.
                                    String showName = getShowName(bin);
                                    bin.setShowName(showName);
                                    if (isAuto) {
                                        // Auto-link only when both the name and the address match
                                        // the saved device; link then finishes the activity with
                                        // Id 4.
                                        if (linkName != null && linkName.equals(bin.getName()) && address.equals(linkAddress)&&isAuto) {
                                            link(bin);
                                        } else {
                                            // A fresh bin is built and named again before it goes
                                            // to the list adapter.
                                            bin = new BluetoothBin(name, address);
                                            showName = getShowName(bin);
                                            MyLog.log("showName:"+showName);
                                            bin.setShowName(showName);
                                            adapter.addBin(bin);
                                        }
                                    } else if (!isAuto) {
                                        bin = new BluetoothBin(name, address);
                                        showName = getShowName(bin);
                                        MyLog.log("showName:"+showName);
                                        bin.setShowName(showName);
                                        adapter.addBin(bin);

                                    }
                                }
                            }
                        }
                    }
                });
			}
		};
	}

    /**
     * Returns the show name of the first saved entry for which MyEquals holds; otherwise names the
     * bin STAT_n, with n one more than the largest numeric suffix among the saved names, appends
     * it and saves the array. With saved STAT_1, STAT_3 and STAT_x, n becomes 3 and the new name
     * is STAT_4; with nothing saved the name is STAT_1. A JSON error yields null.
     */
    private String getShowName(BluetoothBin bin){
        try {
            Gson gson = new Gson();
            String binsStr = setupData.read("Bins");
            if(binsStr==null||binsStr.equals("")){
               String s="STAT_1";
                bin.setShowName(s);
                JSONArray ja = new JSONArray();
                String joStr = gson.toJson(bin);
                JSONObject jo = new JSONObject(joStr);
                ja.put(jo);
                setupData.save("Bins",ja.toString());
                return s;
            }else{
                JSONArray ja = new JSONArray(binsStr);
                int n=0;
                for(int i=0;i<ja.length();i++) {
                    // Each element is fetched as a string and parsed by Gson into a BluetoothBin.
                    String s= ja.getString(i);
                    BluetoothBin b = gson.fromJson(s,BluetoothBin.class);
                    if(b.MyEquals(bin)){
                        return b.getShowName();
                    }else{
                        String showName = b.getShowName();
                        // Takes the text after the last underscore; a name with no underscore
                        // yields the whole name, and a suffix that is not numeric is skipped
                        // through isInt.
                        String nStr = showName.substring(showName.lastIndexOf("_")+1,showName.length());
                        if(isInt(nStr)){
                            int nt =Integer.parseInt(nStr);
                            if(nt>n){
                                n=nt;
                            }
                        }
                    }

                }
                n++;
                String s="STAT_"+n;
                bin.setShowName(s);
                String joStr = gson.toJson(bin);
                JSONObject jo = new JSONObject(joStr);
                ja.put(jo);
                setupData.save("Bins",ja.toString());
                return s;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.log("",e);
            return  null;
        }
    }

    /**
     * True only if Integer.parseInt accepts the text, so "12" passes while "", "x" and digits
     * beyond the int range do not.
     */
    private boolean isInt(String nStr) {
        boolean b=false;
        try{
            Integer.parseInt(nStr);
            b=true;
        }catch (Exception e){

        }
        return b;
    }

    @Override

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // A declined prompt restarts nothing; only RESULT_OK starts a new scan.
                if (resultCode == RESULT_OK) {
                    find();
                }
                break;
            case ToGpsSetting:
                // With location on, the permission is checked (and asked for) before scanning.
                if (isGpsEnable(this)) {
                    if (checkLocation())
                        find();
                    return;
                }
                // Location is still off, so nothing more happens and no scan runs.
                break;
        }

    }
    private final String Stat= "STAT";
    /**
     * Case-sensitive substring matched with indexOf against each device name.
     */
    private String nameFilter="TepHeat";
}
