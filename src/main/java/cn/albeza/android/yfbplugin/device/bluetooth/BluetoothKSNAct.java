/*
 * Runs a card-payment screen that scans for Bluetooth card readers, lists the ones whose names
 * match known models, and drives the chosen reader through opening, serial (KSN) read, work-key
 * fetch and load, and card swipe. The card data is then passed with the merchant and order extras
 * to ElectronicSignatureAct. Device drivers and the HTTP requester report back through callBack
 * and callback, which turn each result into a message code for eventHandler, and eventHandler
 * starts the next step. Steps share deviceType, deviceSn and selectedName. A per-day marker in
 * prefs lets a reader already keyed today go straight to the swipe.
 */
package cn.albeza.android.yfbplugin.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.device.DayYuDevice;
import cn.albeza.android.yfbplugin.device.DeviceConstants;
import cn.albeza.android.yfbplugin.device.DeviceControl;
import cn.albeza.android.yfbplugin.device.NewlandPosDevice;
import cn.albeza.android.yfbplugin.device.WisePadManager;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.dialog.LoadingDialog;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.signnature.ElectronicSignatureAct;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.DateUtil;
import cn.albeza.android.yfbplugin.util.DeviceInfoUtil;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener for the refresh button, item listener for the device list, and
 * FileCallbackListener for both device drivers and HTTP replies.
 */
public class BluetoothKSNAct extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, FileCallbackListener {

	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult only acts on this
	 * code.
	 */
	private final static int REQUEST_ENABLE_BT = 1;

	private TextView tvHead;

	private TextView tv_bluetooth, tv_hint;
	private ListView terminalBuyListView;

	private LoadingDialog loadingDialog;

	private DeviceListAdapter adapter;

	private BluetoothAdapter bluetoothAdapter;
	private Intent enableBtIntent;

	/**
	 * Filtered, de-duplicated names shown in the list; the adapter wraps this same instance, so it
	 * is refilled in place and never replaced.
	 */
	private List<String> deviceNames;

	/**
	 * Intent extras read in initData and copied unchanged into the bundle for
	 * ElectronicSignatureAct.
	 */
	private String merhantName, amount, merchantNo, orderId;

	private LinearLayout ll_content, ll_loading;

	/**
	 * Created with the activity, so runnables posted to it run on that thread's looper; used for
	 * adapter refreshes and by the progress runner.
	 */
	private Handler handler = new Handler();
	private BaseApp app;
	private Context context;
	/**
	 * Every device reported by ACTION_FOUND, duplicates included; onItemClick searches it by name
	 * to get the device or its address.
	 */
	private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

	private String sourceName = "";
	/**
	 * Loaded from prefs in initData and overwritten by onItemClick; every open, close, KSN and key
	 * method branches on this string.
	 */
	private String deviceType = "";// 扫描连接的设备类型
	/**
	 * Holds the KSN from the latest serial callback; requestWorkKey and loadWorkKey both send it.
	 */
	private String deviceSn = "";
	private String deviceName = "";// 连接的设备名称
	/**
	 * Name picked in the list; joined with today's yyyy-MM-dd string it forms the daily marker
	 * compared in callBack.
	 */
	private String selectedName = "";
	/**
	 * Set by the finish receiver and the dismiss listener while discoveryTask polls it in a loop;
	 * volatile makes those writes visible to the polling loop.
	 */
	private volatile boolean discoveryFinished;
	/**
	 * isDeviceOpen decides whether a list tap opens the reader or goes straight to the swipe; all
	 * three flags are cleared by the refresh button.
	 */
	private boolean isDeviceOpen = false, isKsn = false,
			isGetMac = false;
	private final static int REQUEST_CODE_EXTRA = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// str_layout_type comes from BaseAct; only "ds" gets its own layout, and every other value
		// uses the phone layout.
		if (str_layout_type.equals("ds")) {
			setContentView(R.layout.ds_device_choose_bluetooth_audio_conn_act);
		} else if (str_layout_type.equals("phone")) {
			setContentView(R.layout.device_choose_bluetooth_audio_conn_act);
		} else {
			setContentView(R.layout.device_choose_bluetooth_audio_conn_act);
		}
		initHeadView(this, "选择设备");
		// context must be set before initView, whose adapter takes it, and before any receiver or
		// dialog uses it.
		context = this;
		initData();
		initView();
		// Runs last so the adapter exists before discovery can call refreshDeviceList.
		checkBluetoothEnabled();
	}

	private void initData() {
		merhantName = getIntent().getStringExtra("merhantNameK");
		amount = getIntent().getStringExtra("amountK");
		merchantNo = getIntent().getStringExtra("merchantNoK");
		orderId = getIntent().getStringExtra("orderIdK");

		// 去拿系统对象
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() returns before the radio is on, so isEnabled() can still be false right after
		// and the system prompt is shown.
		bluetoothAdapter.enable();

		deviceNames = new ArrayList<String>();
		// Restores the reader type used last, so closeDevice just below closes that driver before
		// any new connection.
		deviceType = PrefsUtil.getInstance().getString("device_file", this,
				"device_name");

		closeDevice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The device is closed and DeviceControl released only when sourceName is "RegAct"; for
		// any other value the driver is left as it is.
		if (sourceName.equals("RegAct")) {
			closeDevice();
			DeviceControl.getInstance().release(this);
		}
		foundDevices.clear();
		deviceNames.clear();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The header's right button doubles as a refresh; its clicks reach onClick, which restarts
		// the scan.
		mBtnRight.setText("刷新");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setTextColor(Color.parseColor("#ffffff"));
		mBtnRight.setOnClickListener(this);

		tv_bluetooth = (TextView) findViewById(R.id.device_bluetooth_tv);
		String app_name = getResources().getString(R.string.app_name);
		terminalBuyListView = (ListView) findViewById(R.id.terminal_buy_listview);
		terminalBuyListView.setOnItemClickListener(this);
		adapter = new DeviceListAdapter(context, deviceNames);
		terminalBuyListView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(" 蓝牙打开后--- " + requestCode);
		System.out.println(" resultCode " + resultCode);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// A refused enable prompt closes the screen, because scanning needs the radio on.
			if (resultCode == RESULT_OK) {
				// 检测蓝牙开启结果
				startDiscovery();
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 检查蓝牙是否打开
	 */
	private void checkBluetoothEnabled() {
		if (!bluetoothAdapter.isEnabled()) {
			enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			startDiscovery();
		}

	}

	/**
	 * 查询本地或远端蓝牙未配对设备runnable
	 */
	private Runnable discoveryTask = new Runnable() {
		// Starts discovery and then blocks, checking the flag every 100 ms, so the progress dialog
		// stays up until the scan ends or is dismissed; interrupts are swallowed and the loop
		// keeps polling.
		public void run() {
			bluetoothAdapter.startDiscovery();
			while (!discoveryFinished) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	/**
	 * 开启查找蓝牙过程
	 */
	private void startDiscovery() {
		// 注册几个需要接收的事件到接收器
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Both receivers are registered again on each scan, and finishReceiver unregisters both,
		// so a scan always starts from a clean registration.
		this.registerReceiver(finishReceiver, filter);

		// 得到蓝牙设备列表的时候广播通知
		IntentFilter filterFound = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(foundReceiver, filterFound);

		// Dismissing the dialog cancels an active scan and sets discoveryFinished, which lets
		// discoveryTask's loop end.
		ProgressTaskRunner.runWithProgressCancelable(context, handler, "正在搜索...", discoveryTask,
				new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (bluetoothAdapter.isDiscovering()) {
							bluetoothAdapter.cancelDiscovery();
						}
						discoveryFinished = true;
					}

				}, true);
	}

	/**
	 * Adds each reported device to foundDevices and rebuilds the visible list from the whole set.
	 */
	private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 得到扫描获取到得远程设备
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			System.out.println("  搜索设备得到设备名称 -------  > " + device.getName());
			foundDevices.add(device);
			System.out.println("  设备列表大小------  " + foundDevices.size());
			refreshDeviceList();
			// 刷新界面数据
		}
	};

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters the found receiver first so no late ACTION_FOUND arrives after the scan
			// is marked finished.
			unregisterReceiver(foundReceiver);
			unregisterReceiver(this);
			discoveryFinished = true;
			// The toast tests the filtered names, so a scan that found only non-matching devices
			// also reports that none were found.
			if (deviceNames.size() == 0) {
				Toast.makeText(BluetoothKSNAct.this.context, "未搜索到可用的蓝牙设备",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	
	/***
	 * 刷新列表
	 */
	protected void refreshDeviceList() {
		// Rebuilds the names from every found device on each call, so repeated broadcasts for one
		// device don't add repeated rows.
		List<String> newDeviceNames = new ArrayList<String>();
		for (int i = 0; i < foundDevices.size(); i++) {
			BluetoothDevice foundDevice = foundDevices.get(i);
			// Appending "" turns a null name into the string "null", which the YPOS test below
			// rejects.
			String name = foundDevice.getName() + "";
			AppLogger.getInstance().log(
					"   设备地址:  " + foundDevice.getAddress() + "\n"
							+" 设备名称name "+foundDevice.getName());
			// Names are de-duplicated by exact text, so two readers sharing a name show as one
			// row.
			boolean isDuplicate = false;
			for (String s : newDeviceNames) {
				if (s.equals(name)) {
					isDuplicate = true;
					break;
				}
			}
			if (isDuplicate) {
				continue;
			}
			// Only names containing "YPOS" or "M368" are kept. An M368 name is kept on API 18+
			// when BLE is present; below 18 it is kept only without "LE". For example, "M368-LE"
			// on API 17 is dropped.
			if (!name.equals("null") && name.contains("YPOS")) {
				newDeviceNames.add(name);
			} else if (name.contains("M368")) {
				if (DeviceInfoUtil.getSdkVersion() >= 18 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					newDeviceNames.add(name);	
				} else if (DeviceInfoUtil.getSdkVersion() < 18 && !name.contains("LE")) {
					newDeviceNames.add(name);
				}
				
			}
			
		}

		// Both branches refill the same list object, which keeps the adapter pointed at current
		// data.
		if (deviceNames.size() > 0) {
			deviceNames.clear();
			deviceNames.addAll(newDeviceNames);
		} else {
			deviceNames.addAll(newDeviceNames);
		}

		// The notify is posted through handler so the adapter is updated on the looper of the
		// activity's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/***
	 * 蓝牙点击连接
	 * 
	 * @param address
	 */

	private void openDeviceByAddress(String address) {
		// Starts DeviceControl's connection with this activity as callback, then opens the reader
		// by MAC address; both Newland types use the extended open mode. Other types get only the
		// connect call.
		DeviceControl.getInstance().connectDevice(deviceType, "打开设备中...请稍等", this, this); // 连接设备

		if (deviceType.equals("NEWLAND_DEVICE")) {
			NewlandPosDevice.getInstance().open(NewlandPosDevice.OPEN_TYPE_EXTENDED, address,
					this);
		} else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
			NewlandPosDevice.getInstance().open(NewlandPosDevice.OPEN_TYPE_EXTENDED, address,
					this);
		} else if (deviceType.equals("DAY_YU_DEVICE")) {
			DayYuDevice.getInstance().open(DayYuDevice.TYPE_SELECTED, address, this);
		}
	}

	/**
	 * 根据设备类型连接并且打开设备
	 * 
	 * @param device
	 */
	private void openWisePad(BluetoothDevice device) {
		// For the WisePad type the open result arrives in callBack as WISEPAD_CODE_1504.
		DeviceControl.getInstance().connectDevice(deviceType, "打开设备中...请稍等", this, this); // 连接设备
		if (deviceType.equals("BBPOS_WISEPAD_DEVICE")) {
			AppLogger
					.getInstance()
					.log("PhoneUtil.getSDK()="
							+ DeviceInfoUtil.getSdkVersion()
							+ "getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)="
							+ getPackageManager().hasSystemFeature(
									PackageManager.FEATURE_BLUETOOTH_LE));

			// V4 mode needs API above 18 (strictly), BLE support and "LE" in the name; otherwise
			// V2. For example, "M368-LE" on API 18 opens in V2 mode.
			if (DeviceInfoUtil.getSdkVersion() > 18
					&& getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_BLUETOOTH_LE)
					&& device.getName().contains("LE")) {
				WisePadManager.getInstance().open(WisePadManager.btV4Mode, device, this);
			} else {
				WisePadManager.getInstance().open(WisePadManager.btV2Mode, device, this);
			}
		}
	}

	/**
	 * Sends driver command 5 with the stored serial and the key from the server; it is reached
	 * through message 255 after a successful work-key reply.
	 */
	private void loadWorkKey(String workKey) {
		AppLogger.getInstance().log("》》》》》》》》注入工作密钥中...");
		DeviceControl.getInstance().connectDevice(deviceType, "连接设备中...", this, this); // 连接设备
		if (deviceType.equals("NEWLAND_DEVICE")) {
			NewlandPosDevice.getInstance().execute(5,
					deviceSn, null, workKey, 0, 0, this);
		} else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
			NewlandPosDevice.getInstance().execute(5,
					deviceSn, null, workKey, 0, 0, this);
		} else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
			NewlandPosDevice.getInstance().execute(5,
					deviceSn, null, workKey, 0, 0, this);
		}

		else if (deviceType.equals("DAY_YU_DEVICE")) {
			DayYuDevice.getInstance().execute(5, deviceSn, null,
					workKey, 0, 0, 0, this);
		}
	}

	/**
	 * Closes the driver that matches deviceType; any other value, including empty, closes nothing.
	 */
	private void closeDevice() {
		if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
			NewlandPosDevice.getInstance().close();
		} else if (deviceType.equals("NEWLAND_DEVICE")) {
			NewlandPosDevice.getInstance().close();
		} else if (deviceType.equals("DAY_YU_DEVICE")) {
			DayYuDevice.getInstance().close();
		} else if (deviceType.equals("BBPOS_WISEPAD_DEVICE")) {// M368设备关闭操作
			WisePadManager.getInstance().close();
		}
	}

	/**
	 * Sends command 1 with "0" to the current driver; the serial returns in callBack as
	 * NEWLAND_CODE_737, DAY_YU_CODE_1249 or WISEPAD_CODE_1505.
	 */
	private void getKsn() {
		AppLogger.getInstance().log("》》》》》》》》getKsn...");
		if (deviceType.equals("NEWLAND_DEVICE")) {
			AppLogger.getInstance().log(
					"》》》》》》》》ConstantsDevice.NEWLAND_DEVICE...");
			NewlandPosDevice.getInstance().execute(1, "0", null, null, 0,
					0, this);
		} else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {// 获取Me31
																			// KSN
			NewlandPosDevice.getInstance().execute(1, "0", null, null, 0,
					0, this);
		}
		else if (deviceType.equals("DAY_YU_DEVICE")) {// 获取天喻
																	// KSN
			DayYuDevice.getInstance().execute(1, "0", null, null, 0, 0, 0,
					this);
		}
		else if (deviceType.equals("BBPOS_WISEPAD_DEVICE")) {// 获取M368
																	// KSN
			WisePadManager.getInstance().execute(1, "0", null, null, 0, 0,
					this);
		}
	}

	/**
	 * GET request with the serial, model name and merchant number; the reply is matched in
	 * callback by comparing the URL string, so both literals must stay identical.
	 */
	private void requestWorkKey() {
		AppLogger.getInstance().log("》》》》》》》》reqHttpWK...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceSn", deviceSn));
		params.add(new BasicNameValuePair("deviceName", deviceName));
		params.add(new BasicNameValuePair("merchantNo", merchantNo));
		sendRequest(params, this, this,
				"http://api.pos-service.example:9809/posAction/workKey.do", 1, "", HttpRequester.getMethod);
	}

	/**
	 * Each message code is one step of the flow: open results lead to getKsn, serial results to
	 * requestWorkKey, and key or MAC results to the swipe. Failures only show a toast.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // NEWLAND设备获取ksn
				AppLogger.getInstance().log("》》》》》》》》获取ME30 ksn");
				getKsn();
				break;
			case 2:
				ToastUtil.show(BluetoothKSNAct.this, "打开设备失败，请重试！");
				break;
			case 3: // ITRON设备打开成功
				AppLogger.getInstance().log("》》》》》》》》itron设备打开成功");
				getKsn();
				break;
			case 4: // ITRON设备打开失败
				ToastUtil.show(BluetoothKSNAct.this, "打开设备失败，请重试！");
				break;

			case 5: // NEWLAND打开ME31 设备成功 获取ksn
				AppLogger.getInstance().log("》》》》》》》》获取ME31 ksn成功");
				getKsn();
				break;
			case 6: // NEWLAND打开ME31设备失败
				ToastUtil.show(BluetoothKSNAct.this, "打开设备失败，请重试！");
				break;

			case 7: // 获取工作密钥
				requestWorkKey();
				break;
			// Carries the work key in msg.obj, put there by the HTTP callback.
			case 255:
				String str = (String) msg.obj;
				loadWorkKey(str);
				break;
			case 9: // NEWLAND开启刷卡
				AppLogger.getInstance().log("》》》》》》》》签到成功");
				// Saves the current type as the last used reader, which initData reads on the next
				// launch.
				PrefsUtil.getInstance().putString("device_file",
						BluetoothKSNAct.this, "device_name", deviceType);
				String app_name = getResources().getString(R.string.app_name);
				startNewlandSwipe();
				break;

			case 16: // 天喻设备获取ksn
				AppLogger.getInstance().log("》》》》》》》》获取天喻 ksn");
				getKsn();
				break;
			case 17:
				requestWorkKey();
				break;
			case 18: // 天喻设备开启刷卡
				AppLogger.getInstance().log("》》》》》》》》签到成功");
				PrefsUtil.getInstance().putString("device_file",
						BluetoothKSNAct.this, "device_name", deviceType);
				startDayYuSwipe();
				break;

			// Reached when a WisePad opens with today's marker already set; the swipe starts with
			// no loading dialog because getInfo is false.
			case 256:// M368设备获取MAC秘钥
				AppLogger.getInstance().log("》》》》》》》》m368获取秘钥成功");
				PrefsUtil.getInstance().putString("device_file",
						BluetoothKSNAct.this, "device_name", deviceType);
				startWisePadSwipe(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends command 3 with the amount; the dialog is shown only when getInfo is true. The card
	 * data returns as WISEPAD_CODE_1506.
	 */
	private void startWisePadSwipe(boolean getInfo) {
		AppLogger.getInstance().log("》》》》》》》》启动刷卡368刷卡");
		String bluename_date = PrefsUtil.getInstance().getString("device_file",
				context, "device_bluename_date");
		if (getInfo) {
			showLoadingDialog("请刷卡或插卡");
		}
		WisePadManager.getInstance().execute(3, amount, null,
				amount, 0, 1, this);
	}

	/**
	 * Dispatches driver results by type code. On an open success it compares the stored marker
	 * with selectedName plus today's date; if they match, the key was fetched today and the swipe
	 * starts at once, otherwise the KSN is read first.
	 */
	@Override
	public void callBack(int type, Object result) {
		if (type == DeviceConstants.NEWLAND_CODE_736) {
			AppLogger.getInstance().log(
					"》》》》》》》》callBack...((String) obj)=" + (String) result);
			AppLogger.getInstance().log("》》》》》》》》callBack...deviceName=" + deviceType);
			if (deviceType.equals("NEWLAND_DEVICE")) {
				if (((String) result).equals("success")) {
					isDeviceOpen = true;
					if (PrefsUtil
							.getInstance()
							.getString("device_file", context,
									"device_bluename_date").equals(selectedName+ DateUtil.format("yyyy-MM-dd"))) {
						eventHandler.sendEmptyMessage(9);
					} else {
						eventHandler.sendEmptyMessage(1);
					}
				} else {
					isDeviceOpen = false;
					eventHandler.sendEmptyMessage(2);
				}
			} else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
				// The ME31 branch skips the daily marker, so it always reads the KSN and fetches a
				// key.
				if (((String) result).equals("success")) { // 打开ME31设备
					eventHandler.sendEmptyMessage(5);
				} else {
					eventHandler.sendEmptyMessage(6);
				}
			}
		} else if (type == DeviceConstants.NEWLAND_CODE_737) {
			isKsn = true;
			// The serial is stored before message 7 so requestWorkKey sends the value just read.
			deviceSn = (String) result;
			eventHandler.sendEmptyMessage(7);
		} else if (type == DeviceConstants.NEWLAND_CODE_739) {
			isGetMac = true;
			eventHandler.sendEmptyMessage(9);
		} else if (type == DeviceConstants.NEWLAND_CODE_742) {
			AppLogger.getInstance().log("newland设备异常");
			dismissLoadingDialog();
		} else if (type == DeviceConstants.DAY_YU_CODE_1248) {
			if (((String) result).equals("success")) { // 天喻设备打开成功
				isDeviceOpen = true;
				if (PrefsUtil
						.getInstance()
						.getString("device_file", context,
								"device_bluename_date")
						.equals(selectedName+ DateUtil.format("yyyy-MM-dd"))) {
					eventHandler.sendEmptyMessage(18);
				} else {
					eventHandler.sendEmptyMessage(16);
				}
			} else {
				isDeviceOpen = false;
				// A failed open closes the driver before the toast, so the next tap starts a fresh
				// open.
				closeDevice();
				eventHandler.sendEmptyMessage(2);
			}
		} else if (type == DeviceConstants.DAY_YU_CODE_1249) {
			isKsn = true;
			deviceSn = (String) result;
			eventHandler.sendEmptyMessage(17);
		} else if (type == DeviceConstants.DAY_YU_CODE_1251) {
			isGetMac = true;
			eventHandler.sendEmptyMessage(18);
		} else if (type == DeviceConstants.DAY_YU_CODE_1254) {
			AppLogger.getInstance().log("天喻设备异常");
			dismissLoadingDialog();
		}

		else if (type == DeviceConstants.WISEPAD_CODE_1504) {
			if (((String) result).equals("success")) {
				isDeviceOpen = true;
				if (PrefsUtil
						.getInstance()
						.getString("device_file", context,
								"device_bluename_date")
						.equals(selectedName+ DateUtil.format("yyyy-MM-dd"))) {
					eventHandler.sendEmptyMessage(256);
				} else {
					// Message 16 calls getKsn, which branches on deviceType and so reads the
					// WisePad serial here.
					eventHandler.sendEmptyMessage(16);

				}
			} else {
				isDeviceOpen = false;
				closeDevice();
				eventHandler.sendEmptyMessage(2);
			}
		} else if (type == DeviceConstants.WISEPAD_CODE_1505) {
			isKsn = true;
			deviceSn = (String) result;
			eventHandler.sendEmptyMessage(17);
		} else if (type == DeviceConstants.WISEPAD_CODE_1510) {// M368设备异常，隐藏Dialog
			AppLogger.getInstance().log("m368设备异常");
			dismissLoadingDialog();
		} else if (type == DeviceConstants.DAY_YU_CODE_1254) {
			AppLogger.getInstance().log("m368设备异常");
			dismissLoadingDialog();
		}
		else if (type == DeviceConstants.NEWLAND_CODE_738) {
			// Card data arrives as a HashMap and is forwarded with the payment extras; the loading
			// dialog is closed first.
			dismissLoadingDialog();
			HashMap bankcardInfo = (HashMap) result;
			Intent intentReg = new Intent(BluetoothKSNAct.this,
					ElectronicSignatureAct.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bankinfoK",
					bankcardInfo);

			bundle.putString("merhantNameK", merhantName);

			bundle.putString("merchantNoK", merchantNo);

			bundle.putString("orderIdK", orderId);

			bundle.putString("amountK", amount);

			intentReg.putExtras(bundle);
			startActivity(intentReg);
		} else if (type == DeviceConstants.DAY_YU_CODE_1250) {
			dismissLoadingDialog();
			HashMap bankcardInfo = (HashMap) result;
			Intent intentReg = new Intent(BluetoothKSNAct.this,
					ElectronicSignatureAct.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bankinfoK",
					bankcardInfo);

			bundle.putString("merhantNameK", merhantName);

			bundle.putString("merchantNoK", merchantNo);

			bundle.putString("orderIdK", orderId);

			bundle.putString("amountK", amount);

			intentReg.putExtras(bundle);
			startActivity(intentReg);
		} else if (type == DeviceConstants.WISEPAD_CODE_1506) {
			AppLogger.getInstance().log("m368获取信息成功");
			dismissLoadingDialog();
			HashMap bankcardInfo = (HashMap) result;
			Intent intentReg = new Intent(BluetoothKSNAct.this,
					ElectronicSignatureAct.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bankinfoK",
					bankcardInfo);

			bundle.putString("merhantNameK", merhantName);

			bundle.putString("merchantNoK", merchantNo);

			bundle.putString("orderIdK", orderId);

			bundle.putString("amountK", amount);

			intentReg.putExtras(bundle);
			startActivity(intentReg);
		}

	}

	private void startNewlandSwipe() {
		showLoadingDialog("请刷卡或插卡");
		// Command 3 passes the amount twice, in the same pattern as the other swipe starters.
		NewlandPosDevice.getInstance().execute(3, amount, null,
				amount, 0, 1, this);
	}

	// 启动天喻设备刷卡
	private void startDayYuSwipe() {
		AppLogger.getInstance().log("》》》》》》》》启动刷卡day_yu 天喻刷卡");
		showLoadingDialog("请刷卡或插卡");
		DayYuDevice.getInstance().execute(3, amount, null, amount, 0, 1,
				1, this);
	}

	private void showLoadingDialog(String tip) {
		// Creates a dialog only when none exists, so a second call while one is showing keeps the
		// first tip.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, true, tip);
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the field lets the next showLoadingDialog build a new dialog.
			loadingDialog = null;
		}
	}

	@Override
	public void callBack(Object result) {

	}

	@Override
	public void callBackStr(int type, String result) {

	}

	@Override
	public void callback(Integer flag, String url, String message) {
		// flag -1 shows an error dialog whose confirm closes the device; flag 0 parses the Group
		// reply. Any other flag or URL is ignored.
		if (url.equals("http://api.pos-service.example:9809/posAction/workKey.do")) {
			if (flag == -1) {
				new AlertDialogBuilder(context).build().setTitle("温馨提示")
						.setMessage(getString(R.string.http_hint_exception))
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								closeDevice();
							}
						}).show();
				AppLogger.getInstance().error(
						getString(R.string.http_hint_exception));
			}
			// 解析数据
			else if (flag == 0) {
				Group group = JSONObject.parseObject(message, Group.class);
				String success = group.getSuccess();
				if (success.equals("true")) {
					// On success the daily marker is written first, so later opens on the same day
					// skip the KSN and key steps.
					PrefsUtil.getInstance().putString("device_file", context,
							"device_bluename_date", selectedName+ DateUtil.format("yyyy-MM-dd"));

					if (deviceType.equals("BBPOS_WISEPAD_DEVICE")) {
						// The WisePad key is stored in prefs under device_key and the swipe is
						// started directly; other readers get the key through message 255.
						String key = group.getMsg();
						AppLogger.getInstance().log(
								"请求获取的M368工作密钥----------> ");
						PrefsUtil.getInstance().putString("device_file",
								context, "device_key", key);
						PrefsUtil.getInstance().putString("device_file", this,
								"device_name", deviceType);
						startWisePadSwipe(true);
					} else {
						eventHandler.sendMessage(eventHandler.obtainMessage(255,
								group.getMsg()));
					}
				} else if (success.equals("false")) {
					String msg = group.getMsg();
					new AlertDialogBuilder(context).build().setTitle("温馨提示")
							.setMessage(msg)
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closeDevice();
								}
							}).show();
					AppLogger.getInstance().error(
							getString(R.string.http_hint_exception));
				}
			}
		}
	}

	@Override
	public void callbackBigFile(Integer flag, String message) {

	}

	@Override
	public void callbackByte(Integer flag, String message, byte[] bytes) {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.home_head_right:
			// Refresh clears the open, KSN and MAC state so the next tap reopens the reader.
			isDeviceOpen = false;
			isKsn = false;
			isGetMac = false;
			// 点击刷新 先关闭旧设备
			closeDevice();
			foundDevices.clear();
			deviceNames.clear();
			adapter.notifyDataSetChanged();
			// Must be reset before restarting the scan, otherwise discoveryTask's loop would exit
			// at once.
			discoveryFinished = false;
			checkBluetoothEnabled();
			break;
		default:
			break;
		}

	}

	/**
	 * 点击蓝牙搜索后 出现的列表 点击列表中的项 item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AppLogger.getInstance().log(
				"您 选择的蓝牙设备----------  " + deviceNames.get(position));

		// 判断选择设备的类型
		selectedName = deviceNames.get(position).toString();
		if (selectedName.contains("YPOS_8") || selectedName.contains("MiniPOS")) {
			deviceType = "NEWLAND_DEVICE";
			deviceName = "NEW_LAND_ME30";
		}

		else if (selectedName.contains("YPOS_9")) {
			deviceType = "NEWLAND_ME31_DEVICE";
			deviceName = "NEW_LAND_ME31";
		}
		else if (selectedName.contains("AC")
				|| selectedName.contains("YFB")) {
			deviceType = "ITRON_DEVICE_BLUETOOTH";
		} else if (selectedName.contains("YPOS_10") || selectedName.contains("MINIPOS_000001")) {
			deviceType = "DAY_YU_DEVICE";
			deviceName = "TY";
		} else if (selectedName.contains("M368")) {
			deviceType = "BBPOS_WISEPAD_DEVICE";
			deviceName = "M368";
		} else {
			ToastUtil.show(this, "你选择的蓝牙设备无效");
			return;
		}
		// 获取设备名称，根据名称连接设备
		for (BluetoothDevice foundDevice : foundDevices) {
			String name = foundDevice.getName();

			AppLogger.getInstance().log(
					"现在匹配的蓝牙设备----------  "
							+ foundDevice.getName() + "\n设备地址："
							+ foundDevice.getAddress());
			if (!TextUtils.isEmpty(name) && !name.equals("null")
					&& foundDevice.getName().equals(selectedName)) {

				if (deviceType.equals("NEWLAND_DEVICE") || deviceType.equals("NEWLAND_ME31_DEVICE")) // 连接NEWLAND设备
				{
					// When a reader is already open, tapping it again starts a new swipe without
					// reconnecting.
					if (isDeviceOpen) { // 设备已经打开，直接启动刷卡
						startNewlandSwipe();
					} else {
						openDeviceByAddress(foundDevice.getAddress());
					}
				}
				if (deviceType.equals("DAY_YU_DEVICE")) // 连接天喻设备
				{
					if (isDeviceOpen) { // 设备已经打开，直接启动刷卡
						startDayYuSwipe();
					} else {
						openDeviceByAddress(foundDevice.getAddress());
					}
				} else if (deviceType.equals("BBPOS_WISEPAD_DEVICE")) {
					if (isDeviceOpen) {// 设备已经打开,有可能获取到ksn，也有可能没有获取ksn,直接启动刷卡
						startWisePadSwipe(true);
					}
					// 如果设备没打开，直接打开设备
					else {
						openWisePad(foundDevice);
					}
				}
				break;

			}
		}
	}

	/**
	 * Public with a View argument, so a layout onClick can call it; it switches the radio off.
	 */
	public void onDisableButtonClicked(View v) {
		bluetoothAdapter.disable();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
