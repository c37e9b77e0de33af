package cn.albeza.android.yfbplugin;

import cn.albeza.android.yfbplugin.IRemoteServiceCallback;

/** What MyIntentService's binder offers the merchant app: pay an order's TN JSON. */
interface IRemoteService {
    void pay(String tn, IRemoteServiceCallback callback);
}
