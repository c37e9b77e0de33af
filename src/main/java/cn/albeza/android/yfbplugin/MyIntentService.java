package cn.albeza.android.yfbplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.albeza.android.yfbplugin.ui.StartAct;

/**
 * The plug-in's entry: the merchant app binds this service and calls pay with an order's TN JSON
 * ({"TradeSn": ..., "mode": "0"|"1"}) and its callback. Both are kept for the screens, which end
 * the payment with mIRemoteServiceCallback.payEnd, and StartAct opens.
 */
public class MyIntentService extends Service {
	public static String strTn;
	public static IRemoteServiceCallback mIRemoteServiceCallback;

	private final IRemoteService.Stub binder = new IRemoteService.Stub() {
		@Override
		public void pay(String tn, IRemoteServiceCallback callback) {
			strTn = tn;
			mIRemoteServiceCallback = callback;
			Intent intent = new Intent(MyIntentService.this, StartAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
