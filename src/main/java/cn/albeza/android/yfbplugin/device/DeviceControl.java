/*
 * Coordinates connecting to a card-reading device. One shared instance opens a loading dialog,
 * then passes the device name, the caller's context and callback, its own messageHandler and the
 * dialog's handler to a device manager chosen by the name. Managers report back through
 * messageHandler, whose messages close the dialog or swap it for a warning. The dialog field also
 * acts as the connect-in-progress flag: connectDevice starts nothing new while it is set, and
 * either dismissDialog or the dismiss listener clears it. The same object also receives
 * headset-jack plug broadcasts and records plug and unplug state on the application object.
 */
package cn.albeza.android.yfbplugin.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.albeza.android.yfbplugin.base.BaseApp;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.dialog.LoadingDialog;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

/**
 * Extends BroadcastReceiver so the singleton itself can be registered for headset plug broadcasts.
 */
public class DeviceControl extends BroadcastReceiver {
	public static final String YXB_DEVICE = "yxb_device";
	public static final String BIG_POS_DEVICE = "big_pos_device";
	public static final String BIG_TWO_TO_ONE_DEVICE = "big_two_to_one_device";
	public static final String BIG_TWO_TO_ONE_DIRECT_AUDIO = "big_two_to_one_direct_audio";
	public static final String BIG_TWO_TO_ONE_BLUETOOTH_AUDIO = "big_two_to_one_bluetooth_audio";
	public static final String BIG_TWO_TO_ONE_BLUETOOTH = "big_two_to_one_bluetooth";
	public static final String CJS_DEVICE = "cjs_device";
	/**
	 * Set by getInstance on the first call and returned after that; it is public, so code
	 * elsewhere can also replace it.
	 */
	public static DeviceControl instance;
	/**
	 * Message codes handled by messageHandler; a message with what 1 is accepted and ignored as
	 * well.
	 */
	public static final int MSG_CARD_SUCCESS = 2;
	public static final int MSG_SHOW_ERROR = 3;
	public static final int MSG_DISMISS_DIALOG = 4;
	public static final int MSG_NOOP = 5;
	/**
	 * Non-null from connectDevice until the dialog is dismissed; connectDevice checks whether it
	 * is null to decide whether to start a new connection.
	 */
	public LoadingDialog dialog;
	public boolean headsetFlag = false;
	/**
	 * Only stored and returned here; it stays 0 until setStatus is called.
	 */
	public int status = 0;
	public Context activityContext;
	public Context appContext;
	BaseApp app;
	public String deviceName;
	private Handler dialogHandler;
	private Handler callbackHandler;

	/**
	 * Creates the shared instance on the first call. Field initialisers run at that moment, so the
	 * no-argument Handler in messageHandler binds to the looper of the thread that makes this
	 * first call.
	 */
	public static DeviceControl getInstance() {
		if (instance == null) {
			instance = new DeviceControl();
		}
		return instance;
	}

	/**
	 * Shows a one-button alert; the confirm button's listener does nothing itself.
	 */
	private void showWarningDialog(Context context, String message) {
		new AlertDialogBuilder(context).build()
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Receives results from the device managers. msg.obj is cast to String before what is checked,
	 * so every message sent here must carry a String or null in obj.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			if (msg.what == 1) {
				return;
			}
			// A successful card read only closes the loading dialog.
			if (msg.what == MSG_CARD_SUCCESS) {
				AppLogger.getInstance().log("handleMessage 刷卡成功");
				dismissDialog();
				return;
			}
			// On an error, the loading dialog closes first, then msg.obj is shown as a warning on
			// activityContext, which must still be a live screen.
			if (msg.what == MSG_SHOW_ERROR) {
				dismissDialog();
				showWarningDialog(activityContext, message);
				AppLogger.getInstance().log("handleMessage message=" + message);
				return;
			}
			if (msg.what == MSG_DISMISS_DIALOG) {
				AppLogger.getInstance().log("handleMessage disMissDialog 对话框销毁");
				dismissDialog();
				return;
			}
			if (msg.what == MSG_NOOP) {
				return;
			}
		}
	};

	/**
	 * Raises the music stream to its maximum level; FLAG_PLAY_SOUND asks the system to play a
	 * feedback sound with the change.
	 */
	public static void maximizeMediaVolume(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);
		audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(audioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC),
				audioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * Must run after dialog is assigned. However the dialog closes, the listener clears the field
	 * so the next connectDevice builds a new dialog; deviceName must already be set, as
	 * connectDevice does before calling this.
	 */
	private void bindDismissListener() {
		this.dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AppLogger.getInstance()
								.log("mCustomDialogView onDismissXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX  22222");
						DeviceControl.this.dialog = null;
						if (deviceName.equals("ITRON_DEVICE_BLUETOOTH")) {
							AppLogger.getInstance()
									.log("setDialogListener ITRON_DEVICE_BLUETOOTH");
						} else if (deviceName.equals("bbpos_cjs")) {
							AppLogger.getInstance()
									.log("setDialogListener BBPOS_CJS_AUDO_NAME");
						}
					}

				});
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setActivityContext(Context context) {
		this.activityContext = context;
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Stores the context and name first because the dismiss listener and the warning dialog read
	 * them.
	 */
	public void connectDevice(String deviceName, String hint, Context context,
			FileCallbackListener callback) {
		this.setActivityContext(context);
		this.deviceName = deviceName;
		// While a dialog is still held, a second call has already overwritten deviceName and
		// activityContext above, but it starts no manager.
		if (this.dialog == null) {

			AppLogger.getInstance()
					.log("mCustomDialogView创建对话框>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			this.dialog = new LoadingDialog(context, true, hint);
			this.dialog.show();
			// Both handlers go to the chosen manager: the dialog's own handler and this class's
			// messageHandler.
			this.dialogHandler = this.dialog.getHandler();
			this.bindDismissListener();
			// The first matching branch wins. For example, NEWLAND_ME31_DEVICE_AUDIO contains
			// "NEWLAND" and goes to NewlandPosDevice. A name that matches no branch, such as
			// ITRON_DEVICE_BLUETOOTH, leaves the dialog open with no manager started.
			if (deviceName.contains(DeviceConstants.BBPOS_CJS)) {
				BbposDeviceManager.getInstance().bindCallbacks(deviceName,
						context, messageHandler, dialogHandler, callback);
			} else if (deviceName.contains("NEWLAND")) {
				NewlandPosDevice.getInstance().init(deviceName, context,
						messageHandler, dialogHandler, callback);
			} else if (deviceName.contains(DeviceConstants.DAY_YU_DEVICE)) {
				DayYuDevice.getInstance().init(deviceName, context,
						messageHandler, dialogHandler, callback);
			} else if (deviceName.contains(DeviceConstants.BBPOS_WISEPAD_DEVICE)) {
				WisePadManager.getInstance().init(deviceName, context,
						messageHandler, dialogHandler, callback);
			} else if (deviceName.contains(DeviceConstants.ITRON_I21_DEVICE)) {
				SwiperManager.getInstance().init(deviceName, context,
						messageHandler, dialogHandler, callback);
			}
		} else {
			AppLogger.getInstance().log("mCustomDialogView创建对话框已经存在");
		}
	}

	/**
	 * Lets go of the screen that last connected: closes its connect dialog and drops its context.
	 */
	public void release(Context context) {
		dismissDialog();
		// The contexts are compared by reference, so a call from a different screen closes the
		// dialog but keeps the newer context.
		if (activityContext == context) {
			activityContext = null;
		}
	}

	public void setHeadsetFlag(boolean headsetFlag) {
		this.headsetFlag = headsetFlag;
	}

	public Context getActivityContext() {
		return this.activityContext;
	}

	public void setAppContext(Context context) {
		this.appContext = context;
	}

	public Context getAppContext() {
		return this.appContext;
	}

	/**
	 * Requires an Activity whose Application is a BaseApp, or the casts throw. Debug mode starts
	 * false here, so unplug broadcasts are ignored until a plug broadcast sets it to true.
	 */
	public void registerHeadsetReceiver(Context context) {
		this.setActivityContext(context);
		this.app = ((BaseApp) (((Activity) activityContext).getApplication()));
		this.app.setDebugMode(false);
		context.registerReceiver(this, new IntentFilter(
				"android.intent.action.HEADSET_PLUG"));
	}

	/**
	 * Unregistering a receiver that this context has not registered throws
	 * IllegalArgumentException, so each call must pair with an earlier registerHeadsetReceiver.
	 */
	public void unregisterHeadsetReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	public boolean getHeadsetFlag() {
		return headsetFlag;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns true when the saved device name is neither null nor empty.
	 */
	public boolean hasSavedDevice(Context context) {
		return !TextUtils.isEmpty(PrefsUtil.getInstance().getString("device_file",
				context, "device_name"));
	}

	/**
	 * A dialog that exists but is no longer showing stays in the field. Calling dismiss also fires
	 * the listener from bindDismissListener, which clears the field too.
	 */
	public void dismissDialog() {
		if (this.dialog != null && this.dialog.isShowing()) {
			AppLogger.getInstance()
					.log("disMissDialog 对话框销毁XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX  11111");
			this.dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Matches exactly against four names, so the Bluetooth variants and any other saved name give
	 * false. Unlike hasSavedDevice, this calls equals on the name directly, so the saved name must
	 * not come back as null.
	 */
	public boolean isAudioDevice(Context context) {
		String name = PrefsUtil.getInstance().getString("device_file", context,
				"device_name");
		return name.equals(DeviceConstants.NEWLAND_DEVICE_AUDIO)
				|| name.equals(DeviceConstants.LANDI_DEVICE_AUDIO)
				|| name.equals(DeviceConstants.ITRON_DEVICE_AUDIO)
				|| name.equals(DeviceConstants.ITRON_DEVICE_OLD);
	}

	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	/**
	 * 接收到广播执行的操作
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is cast to Activity to reach the BaseApp, as registerHeadsetReceiver also
		// does.
		if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
			this.app = ((BaseApp) (((Activity) context).getApplication()));
			// The state extra is 0 when the headset is unplugged and 1 when it is plugged; if the
			// extra is missing, nothing changes.
			if (intent.hasExtra("state")) {
				// An unplug acts only when debug mode is already true, which only a plug broadcast
				// after registerHeadsetReceiver sets. It then marks the device as removed, closes
				// any connect dialog and shows a toast.
				if (intent.getIntExtra("state", 0) == 0
						&& this.app.isDebugMode()) {
					this.app.setDebugMode(true);
					this.app.setDeviceInserted(false);
					this.dismissDialog();
					ToastUtil.show(context, "设备拔出");
				}
				if (intent.getIntExtra("state", 0) == 1) {
					this.app.setDebugMode(true);
					this.app.setDeviceInserted(true);
				}
			}
		}
	}
}
