/*
 * Lets the user scan for Bluetooth card readers, pick one, open it, read its serial (ksn), fetch a
 * work key for that serial from the server, inject the key into the reader and then start the
 * payment screen. The flow runs onCreate, checkBluetooth, startDiscovery; the two receivers fill
 * foundDevices, and refreshDeviceList turns them into the filtered deviceNames the list shows.
 * onItemClick picks deviceType and prepares intent before calling openDevice. Every device result
 * comes through callBack as a message code for resultHandler, whose case 7 calls buildDeviceInfo.
 * The HTTP reply reaches callback, which calls injectWorkKey, and its 739 result (case 9) starts
 * intent. deviceType, ksn, intent and selectedName are shared across these steps.
 */
package cn.albeza.android.yfbplugin.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.adapter.DeviceListAdapter;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.bean.Group;
import cn.albeza.android.yfbplugin.device.DeviceConstants;
import cn.albeza.android.yfbplugin.device.DeviceControl;
import cn.albeza.android.yfbplugin.device.NewlandPosDevice;
import cn.albeza.android.yfbplugin.device.bluetooth.BluetoothKSNAct;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.DateUtil;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;
import cn.albeza.android.yfbplugin.util.ProgressDialogUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能说明：设备选择界面
 */
public class DeviceChoiceAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, FileCallbackListener {

    /**
     * Request code for the system enable-Bluetooth dialog started in checkBluetooth and matched in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_RESERVED = 2;

    // Member fields
    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
    /**
     * The same list object is handed to DeviceListAdapter, so it is only cleared and refilled in
     * place, never reassigned; otherwise notifyDataSetChanged would not show the new names.
     */
    private List<String> deviceNames;// 蓝牙设备名称 set
    private DeviceListAdapter deviceAdapter;
    private ListView deviceListView;
    private LinearLayout bluetoothLayout;
    /**
     * Created with the activity, so runnables posted to it, such as the adapter refresh, run on
     * the main thread.
     */
    private Handler handler = new Handler();
    private TextView swiperLinkText;//刷卡器连接文字
    /**
     * Volatile so a write from the finish receiver or the dismiss listener is seen by the polling
     * loop in discoveryTask, whatever thread runs it.
     */
    private volatile boolean discoveryFinished;//搜索完毕标识
    /**
     * Every ACTION_FOUND device in arrival order, duplicates included; refreshDeviceList dedups by
     * name and onItemClick looks addresses up here by name.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    private Context context;
    private BaseApp app;
    /**
     * Reused: onItemClick sets it to the BluetoothKSNAct intent that case 9 later starts, but
     * checkBluetooth and onClick also overwrite it, so case 9 starts whichever assignment came
     * last.
     */
    private Intent intent;
    /**
     * Set to "MoreAct" in initData; it picks the branch taken in handler cases 7 and 8 and in
     * onDestroy.
     */
    private String sourceAct = "";
    private String deviceType = "";//设备类型
    /**
     * Filled by callBack codes NEWLAND_CODE_737 and 1, then sent as deviceSn and passed to
     * injectWorkKey.
     */
    private String ksn = "";
    private String merchantName;
    private String amount;
    private String merchantNo;
    private String orderId;

    /**
     * Set only by the two Newland branches of onItemClick; the ITRON branch leaves the previous
     * value, "" at first.
     */
    private String deviceModel = "";
    private String selectedName = "";// 选择的设备名称, 记录当天签到用
    /**
     * buildDeviceInfo sends its request here, and callback ignores any reply whose url is not
     * equal to this.
     */
    private static final String WORK_KEY_URL = "http://api.pos-service.example:9809/posAction/workKey.do";
    /************************************************************************
     * 功能说明：蓝牙搜索线程
     ************************************************************************/

    private Runnable discoveryTask = new Runnable() {
        @Override
        public void run() {
            // startDiscovery returns at once, so the loop polls every 100 ms and the task ends
            // only when discoveryFinished is set.
            bluetoothAdapter.startDiscovery();
            while (!discoveryFinished) {
                try {
                    // An interrupt is swallowed; only the flag ends the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    };
    /**
     * 功能说明：每找到一个设备后，就会调用此广播
     */
    private BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            System.out.println("  搜索设备得到设备名称 ------- " + " > " + device.getName());
            // The whole name list is rebuilt on each find, so three ACTION_FOUND broadcasts mean
            // three full passes over foundDevices.
            foundDevices.add(device);
            System.out.println("  设备列表大小------ " + " " +  foundDevices.size());
            refreshDeviceList();
        }
    };
    /**
     * 功能说明：当蓝牙扫描结束后，会调用
     */
    private BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // startDiscovery registers both receivers per scan, and this pair of calls undoes both
            // when the scan ends.
            DeviceChoiceAct.this.unregisterReceiver(deviceFoundReceiver);
            DeviceChoiceAct.this.unregisterReceiver(this);
            discoveryFinished = true;
            // deviceNames holds only names that passed the filter, so the toast also appears when
            // devices were found but none matched.
            if (deviceNames.size() == 0) {
                Toast.makeText(DeviceChoiceAct.this.context, "未搜索到可用的蓝牙设备", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void reset() {
    }

    /**
     * 设备打开后获取设备信息(ksn), 结果由737返回
     */
    private void onDeviceReady() {
        // The reader replies through callBack, where NEWLAND_CODE_737 stores ksn and posts message
        // 7.
        NewlandPosDevice.getInstance().execute(1, "0", null, null, 0, 0, this);
    }

    /**
     * 打开设备
     */
    private void openDevice(String deviceAddress) {
        // Every type goes through connectDevice; only the two Newland types are then opened by
        // address, and their result returns to callBack as 736 or 742.
        DeviceControl.getInstance().connectDevice(deviceType, "打开设备中...请稍等", this, this);
        if (deviceType.equals("NEWLAND_DEVICE") || deviceType.equals("NEWLAND_ME31_DEVICE")) {
            NewlandPosDevice.getInstance().open(NewlandPosDevice.OPEN_TYPE_EXTENDED, deviceAddress, this);
        }
    }

    /**
     * 配置设备: 将工作密钥注入设备, 成功由739返回
     */
    private void injectWorkKey(String workKey) {
        AppLogger.getInstance().log("》》》》》》》》注入工作密钥中...");
        // Success arrives in callBack as NEWLAND_CODE_739, which posts message 9.
        DeviceControl.getInstance().connectDevice(deviceType, "配置设备中...请稍等", this, this);
        NewlandPosDevice.getInstance().execute(5, ksn, null, workKey, 0, 0, this);
    }


    /**
     * 功能说明：初始化数据
     */
    private void initData() {
        // The key "merhantNameK" must match the sending screen; onClick and onItemClick forward
        // the value under the same key.
        merchantName = getIntent().getStringExtra("merhantNameK");
        amount = getIntent().getStringExtra("amountK");
        merchantNo = getIntent().getStringExtra("merchantNoK");
        orderId = getIntent().getStringExtra("orderIdK");
        sourceAct = "MoreAct";
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//拿到手机蓝牙适配器
        // enable() works asynchronously, so the adapter may still be off when checkBluetooth runs
        // and the system dialog is shown instead.
        bluetoothAdapter.enable();//确保蓝牙一定在打开状态
        deviceNames = new ArrayList<>();
        if (sourceAct.equals("MoreAct")) {
            reset();
        } else if (sourceAct.equals("RegAct")) {//注册

        }

    }

    /**
     * 功能说明：检查蓝牙
     */
    private void checkBluetooth() {
        // If Bluetooth is off the scan waits for the user's answer in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        } else {
            startDiscovery();
        }
    }



    /**
     * 功能说明：初始化界面结构
     */
    private void initViews() {
        mBtnLeft.setBackgroundResource(R.mipmap.head_logo);
        bluetoothLayout = (LinearLayout) findViewById(R.id.device_bluetooth_layout);
        swiperLinkText = (TextView) findViewById(R.id.device_txt_cjs);
        swiperLinkText.setOnClickListener(this);
        deviceListView = (ListView) findViewById(R.id.terminal_buy_listview);
        deviceListView.setOnItemClickListener(this);
        // The adapter holds deviceNames itself, which is why that list is only changed in place.
        deviceAdapter = new DeviceListAdapter(context, deviceNames);
        deviceListView.setAdapter(deviceAdapter);


    }

    /**
     * 功能说明：扫描准备中
     */
    private void startDiscovery() {
        //完成
        IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Both receivers are registered before the dialog starts discovery, so no early broadcast
        // is missed.
        registerReceiver(discoveryFinishedReceiver, finishedFilter);
        //扫描
        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(deviceFoundReceiver, foundFilter);
        // The dialog runs discoveryTask; dismissing it cancels a running scan and sets the flag so
        // the polling loop stops.
        ProgressDialogUtil.show(context, handler, "正在搜索...", discoveryTask, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                discoveryFinished = true;
            }
        }, true);

    }


    /**
     * 功能说明：刷新设备列表
     */
    protected void refreshDeviceList() {
        List<String> result = new ArrayList<String>();
        devices:
        for (int i = 0; i < foundDevices.size(); i++) {
            BluetoothDevice d = foundDevices.get(i);
            // Concatenation turns a null name into the string "null", which the check below then
            // drops.
            String name = d.getName() + "";
            AppLogger.getInstance().log("   设备地址:  " + d.getAddress()
                    + "\n" + " 设备名称name " + d.getName());
            // 名称重复的设备只列一次, 接着看下一个设备
            for (String s : result) {
                if (s.equals(name)) {
                    continue devices;
                }
            }
            if (!name.equals("null")) {
                // Substring matches: "YPOS_8123" passes, and so does any name containing "AC"
                // anywhere.
                if (name.contains("YPOS") ||
                        name.contains("YFB") ||
                        name.contains("AC") ||
                        name.contains("MiniPOS")) {//如果设备名称不为空并且包含有YPOS
                    result.add(name);
                }
            }
        }
        // A single match also reveals bluetoothLayout; both branches refill deviceNames the same
        // way.
        if (result.size() == 1) {//当包含的设备只有一个的时候需要显示刷卡器连接操作
            bluetoothLayout.setVisibility(View.VISIBLE);
            deviceNames.clear();
            deviceNames.addAll(result);

        } else {

            deviceNames.clear();
            deviceNames.addAll(result);
        }
        // Posting keeps the adapter update on the main thread, after the current broadcast has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }


    /*************************************************************************
     * 功能说明：onActivityResult结果处理
     *************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(" 蓝牙打开后--- "+requestCode);
        System.out.println(" resultCode "+resultCode);
        // Only REQUEST_ENABLE_BT is handled; refusing to enable Bluetooth closes the screen.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (RESULT_OK == resultCode) {
                    startDiscovery();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_txt_cjs:
                intent = new Intent(this, SwiperAct.class);
                intent.putExtra("merhantNameK", merchantName);
                intent.putExtra("merchantNoK", merchantNo);
                intent.putExtra("orderIdK", orderId);
                intent.putExtra("amountK", amount);
                // Any deviceType containing "ITRON" gives ITRON_I21_DEVICE; every other value
                // gives BBPOS_CJS, including "" before any device is picked.
                intent.putExtra("deviceFlagK", deviceType.contains("ITRON") ? DeviceConstants.ITRON_I21_DEVICE : DeviceConstants.BBPOS_CJS);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * 成功之后，返回ksn
     *
     */
    @Override
    public void callBack(int code, Object object) {
        // Maps device results to message codes so the follow-up runs in handleMessage on the main
        // thread: 736 or 742 give 1/2 for NEWLAND_DEVICE or 5/6 for NEWLAND_ME31_DEVICE, 0 gives
        // 3/4, 737 gives 7, 1 gives 8 and 739 gives 9.
        if (code == DeviceConstants.NEWLAND_CODE_736 || code == DeviceConstants.NEWLAND_CODE_742) {
            if (deviceType.equals("NEWLAND_DEVICE")) {//蓝牙连接
                // object is cast to String, and only the exact text "success" counts as opened.
                if(((String) object).equals("success")){
                    resultHandler.sendEmptyMessage(1);
                }else{
                    resultHandler.sendEmptyMessage(2);
                }
            } else if (deviceType.equals("NEWLAND_ME31_DEVICE")) {
                if(((String) object).equals("success")){
                    resultHandler.sendEmptyMessage(5);
                }else{
                    resultHandler.sendEmptyMessage(6);
                }
            }
        } else if (code == 0) {
            // For code 0 the text "0" counts as success.
            if (((String) object).equals("0")) {
                resultHandler.sendEmptyMessage(3);
            } else {
                resultHandler.sendEmptyMessage(4);
            }

        } else if (code == DeviceConstants.NEWLAND_CODE_737) {//注册获取ksn
            // ksn is stored before the message is posted, so handleMessage sees the new value.
            ksn = (String) object;
            resultHandler.sendEmptyMessage(7);
        } else if (code == 1) {//更多 yfb 设备信息获取ksn
            ksn = (String) object;
            resultHandler.sendEmptyMessage(8);
        } else if (code == DeviceConstants.NEWLAND_CODE_739) {
            resultHandler.sendEmptyMessage(9);
        }

    }

    @Override
    public void callBackStr(int what, String result) {

    }

    @Override
    public void callBack(Object data) {

    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, here the
     * main thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases 1, 3 and 5 each continue with onDeviceReady; cases 2, 4 and 6 each show the
            // same retry toast.
            switch (msg.what) {

                case 1: //打开蓝牙设备成功 me30
                    AppLogger.getInstance().log("》》》》》》》》获取ME30 ksn");
                    onDeviceReady();
                    break;
                case 2://打开蓝牙设备失败 me30
                    ToastUtil.show(DeviceChoiceAct.this, "打开设备失败，请重试！");
                    break;
                case 3://打开蓝牙设备成功 itron
                    AppLogger.getInstance().log("》》》》》》》》itron设备打开成功");
                    onDeviceReady();
                    break;
                case 4://打开蓝牙设备失败 itron
                    ToastUtil.show(DeviceChoiceAct.this, "打开设备失败，请重试！");
                    break;

                case 5://打开蓝牙设备成功 me31
                    AppLogger.getInstance().log("》》》》》》》》获取ME31 ksn成功");
                    onDeviceReady();
                    break;
                case 6://打开设备失败 me31
                    ToastUtil.show(DeviceChoiceAct.this, "打开设备失败，请重试！");
                    break;

                case 7://获取ksn
                    if(sourceAct.equals("RegAct")){
                        AppLogger.getInstance().log("》》》》》》》》获取ksn="+msg.obj);
                        finish();
                    }else if(sourceAct.equals("MoreAct")){
                        // Under MoreAct the freshly read ksn goes straight into the work-key
                        // request.
                        buildDeviceInfo();
                    }

                    break;
                case 8://获取ksn
                    if(sourceAct.equals("RegAct")){
                        AppLogger.getInstance().log("》》》》》》》》获取ksn="+msg.obj);
                        finish();
                    }else if(sourceAct.equals("MoreAct")){

                    }
                    break;

                case 9: //签到成功

                    AppLogger.getInstance().log("》》》》》》》》签到成功");
                    ToastUtil.show(DeviceChoiceAct.this, "配置设备成功");
                    // intent was set in onItemClick to the screen that pays with the chosen reader.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent); //刷卡

                    break;


                default:
                    break;
            }

        }
    };

    /**
     * 功能说明：组装设备信息参数
     */
    private void buildDeviceInfo() {

        // HashMap order is not fixed, so the order of query parameters may differ between runs.
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("deviceSn", ksn);
        apiParams.put("deviceName", deviceModel);
        apiParams.put("merchantNo", merchantNo);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : apiParams.entrySet()) {
            params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        // A GET request; the reply comes back through callback with this url.
        sendRequest(params, this, this, WORK_KEY_URL, 1, "", HttpRequester.getMethod);
    }

    /************************************************************************
     * 功能说明：生命周期
     ************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initViews finds views, context and
        // deviceNames must be set before the adapter is built, and scanning starts last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_act);
        context = this;
        initHeadView(this, "");
        initData();
        initViews();
        checkBluetooth();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceAct.equals("RegAct")) {
            reset();
        }
        reset();
        // Both lists are cleared together, so names and devices never disagree after the screen
        // closes.
        foundDevices.clear();
        deviceNames.clear();
    }

    /************************************************************************
     * 功能说明：显示搜索到的蓝牙设备 以及 点击事件处理
     ************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.getInstance().log("您 选择的蓝牙设备----------  " + deviceNames.get(position));

        // position indexes deviceNames, which is exactly what the adapter shows.
        String deviceName = deviceNames.get(position).toString();
        selectedName = deviceName;


        //这里根据设备名称不同，连接的设备类型也不同
        if (deviceName.contains("YPOS_8") ||
                deviceName.contains("MiniPOS")) {
            deviceType = "NEWLAND_DEVICE";
            deviceModel = "NEW_LAND_ME30";
        } else if (deviceName.contains("YPOS_9")) {
            deviceType = "NEWLAND_ME31_DEVICE";
            deviceModel = "NEW_LAND_ME31";
        } else if (deviceName.contains("AC") || deviceName.contains("YFB")) {
            deviceType = "ITRON_DEVICE_BLUETOOTH";
        } else {
            ToastUtil.show(DeviceChoiceAct.this, "你选择的蓝牙设备无效");
            return;
        }
        // 配置设备成功后用该设备刷卡
        intent = new Intent(this, BluetoothKSNAct.class);
        intent.putExtra("merhantNameK", merchantName);
        intent.putExtra("merchantNoK", merchantNo);
        intent.putExtra("orderIdK", orderId);
        intent.putExtra("amountK", amount);

        // With duplicate names the first device found supplies the address; no match opens
        // nothing.
        for (BluetoothDevice device : foundDevices) {
            if (deviceName.equals(device.getName())) {
                openDevice(device.getAddress());
                break;
            }

        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//KeyEvent:  按键相关实现

        // After finish() the key is still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//KeyEvent.KEYCODE_BACK  返回键code
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onDisableButtonClicked(View v) {
        // Bluetooth is turned off regardless of any open reader or running scan.
        bluetoothAdapter.disable();
    }



    @Override
    public void callbackByte(Integer code, String url, byte[] result) {

    }

    @Override
    public void callbackBigFile(Integer code, String path) {

    }

    /**
     * 工作密钥请求结果: 成功则记录当天签到并注入密钥, 失败则提示
     */
    @Override
    public void callback(Integer code, String url, String result) {
        // Replies for any other url are ignored.
        if (!url.equals(WORK_KEY_URL)) {
            return;
        }
        // -1 shows the network hint and 0 parses the reply; other codes do nothing.
        if (code == -1) {
            showWorkKeyError(getString(R.string.http_hint_exception));
        } else if (code == 0) {
            Group group = JSONObject.parseObject(result, Group.class);
            if (group.getSuccess().equals("true")) {
                // Stores selectedName followed by today's date as yyyy-MM-dd, e.g. "YPOS_8123"
                // plus the date, marking that this reader was set up today.
                PrefsUtil.getInstance().putString("device_file", context,
                        "device_bluename_date", selectedName + DateUtil.format("yyyy-MM-dd"));
                // On success the reply's msg carries the work key; on failure the same field holds
                // the error text shown below.
                injectWorkKey(group.getMsg());
            } else {
                showWorkKeyError(group.getMsg());
            }
        }
    }

    private void showWorkKeyError(String msg) {
        new AlertDialogBuilder(context).build().setTitle("温馨提示").setMessage(msg)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the error closes the Newland reader, so a new pick opens it
                        // again from the start.
                        NewlandPosDevice.getInstance().close();
                    }
                }).show();
        AppLogger.getInstance().error(msg);
    }




}
