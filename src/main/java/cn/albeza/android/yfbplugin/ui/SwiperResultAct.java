/*
 * Shows the receipt for a finished card trade from intent extras, uploads the stored signature
 * image and, on confirm, saves a cropped screenshot of the receipt before closing the app.
 * onCreate picks a layout by str_layout_type. bindWidget finds the views, setWidget fills them
 * from the extras, and uploadSignature then posts the signature as a multipart form. The confirm
 * button runs checkLayoutFits, scrolls to the top, shows the loading dialog and posts
 * finishRunnable after 2000 ms. That runnable dismisses the dialog, crops the window into a
 * receipt image, reports "success" and exits.
 */
package cn.albeza.android.yfbplugin.ui;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.base.AppManager;
import cn.albeza.android.yfbplugin.base.BaseAct;
import cn.albeza.android.yfbplugin.config.FilePaths;
import cn.albeza.android.yfbplugin.dialog.AlertDialogBuilder;
import cn.albeza.android.yfbplugin.dialog.LoadingDialog;
import cn.albeza.android.yfbplugin.image.store.BitmapStore;
import cn.albeza.android.yfbplugin.http.HttpRequester;
import cn.albeza.android.yfbplugin.util.AmountUtil;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.CardNoFormatter;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Implements FileCallbackListener so that it can pass itself to mRequester as the listener for the
 * signature upload.
 */
public class SwiperResultAct extends BaseAct implements View.OnClickListener, FileCallbackListener {

    // UI引用
    private TextView merchantAppNameText;
    private TextView merchantAppWwwText;
    private TextView orderIdText;
    private TextView merchantNameText;
    private TextView transTypeText;
    private TextView merchantIdText;
    private TextView tradeDateText;
    private TextView tradeMoneyText;
    private TextView cardNoText;
    private TextView terminalNoText;
    private TextView extraText;
    private ImageView signatureImage;
    private EditText inputEdit;
    private Button loginButton;
    private LinearLayout headParentLayout;
    private LinearLayout orderInfoLayout;
    private LinearLayout finishExplainLayout;
    private ScrollView scrollView;
    private Intent intent;

    /**
     * Set once the screenshot tip has been shown, so checkLayoutFits only blocks the first confirm
     * tap on an oversized receipt and lets the next one through.
     */
    private boolean tipShown  = false;
    /**
     * Created with the activity on the main thread, so finishRunnable runs on the UI thread and
     * may touch views and the dialog.
     */
    private Handler handler = new Handler();
    /**
     * Takes the screenshot before exitApp because saveTicketImage reads this window's decor view
     * and orderInfoLayout, which must still exist; the toast comes after the exit and still uses
     * this activity as its context.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            dismissSaveDialog();
            saveTicketImage();
            reportPayEnd("success");
            AppLogger.getInstance().error("ExitApp");
            AppManager.getInstance().exitApp(mContext);
            ToastUtil.showToast(SwiperResultAct.this,
                    "已经为您保存了小票\n感谢您的使用，谢谢！");
        }
    };
    /**
     * These three are written by checkLayoutFits; only layoutHeight and screenHeight take part in
     * its test.
     */
    private int layoutHeight;
    private int screenHeight;
    private int screenWidth;

    // 商户信息
    private String acqMerchantName;

    // 交易信息
    private String amount; // 金额
    private String transTime; // 交易时间
    private String posMerchantId; // POS终端的商户号
    private String terminalNo; // POS终端号
    private String orderId; // 订单号
    private String cardNo; // 卡号
    private String transType;
    /**
     * orderId shortened for display by setWidget; the full value is kept in orderId.
     */
    private String shortOrderId;
    /**
     * Base name of the signature PNG, used to load it, upload it and name the saved receipt image.
     */
    private String signPicName;
    private String billNo; // 流水号

    /**
     * A first instance is built in bindWidget, but showSaveDialog replaces it with a new one
     * whenever it is not already showing.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 首先判断是否是大屏的pos机
        if (str_layout_type.equals("ds")) { // 大屏
            setContentView(R.layout.ds_swip_trade_success_act);
        } else if (str_layout_type.equals("phone")) { // 小屏
            setContentView(R.layout.swip_trade_success_act);
        } else { // 默认
            setContentView(R.layout.swip_trade_success_act);
        }

        // bindWidget must run before setWidget, which writes into the views and attaches a
        // listener to the dialog created there; uploadSignature comes last because it reads
        // posMerchantId, signPicName and billNo, which setWidget takes from the extras.
        bindWidget();
        setWidget();

        try {
            uploadSignature();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends merchantNo and the signature file read from SIGNATURE_DIR + signPicName + ".png", but
     * names the upload billNo + ".png". strMode "0" picks the first host, and any other value
     * picks the second. The request code is 1.
     */
    private void uploadSignature() throws UnsupportedEncodingException {
        FormBodyPart[] parts = new FormBodyPart[] {
                new FormBodyPart("merchantNo", new StringBody(posMerchantId)),
                new FormBodyPart("signPic", new FileBody(
                        new File(FilePaths.SIGNATURE_DIR + signPicName + ".png"), billNo + ".png", "", ""))
        };
        mRequester.requestStringWithParts(this, this,
                (strMode.equals("0") ? "http://203.0.113.10:8280/core"
                        : "http://pos-server.example:5780") + "/mer/" + "signUpload.do",
                1, "", HttpRequester.postPartsMethod, null, parts);
    }

    /**
     * Returns false only when the receipt layout is taller than the screen and the tip has not yet
     * been shown; for example, a 1400 px layout on a 1280 px screen shows the tip on the first tap
     * and returns false, then returns true on the second tap.
     */
    private boolean checkLayoutFits() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        layoutHeight = orderInfoLayout.getHeight();

        if (layoutHeight > screenHeight && !tipShown) {
            showScreenshotTip();
            return false;
        } else {
            return true;
        }
    }

    // 显示保存dialog
    private boolean showSaveDialog() {
        // 判断dialog是否显示
        boolean result = false;

        // A dialog that is already showing means a save is in progress, so returning true stops
        // the click handler from posting finishRunnable a second time.
        if (progressDialog != null && progressDialog.isShowing()) {
            result = true;
        } else {
            result = false;
            // The new dialog replaces the one from bindWidget and does not get its dismiss
            // listener; dismissSaveDialog clears the reference itself.
            progressDialog = new LoadingDialog(SwiperResultAct.this, true,
                    "正在为你保存小票，请稍后...");
            progressDialog.show();
        }

        return result;
    }

    private void showScreenshotTip() {
        new AlertDialogBuilder(mContext)
                .build()
                .setTitle("温馨提示")
                .setMessage("您的小屏幕手机已经容纳不下小票信息咯，请手动截屏保存小票信息！")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
        // Set right after the dialog is shown, whatever the user then does, so the next confirm
        // tap passes checkLayoutFits.
        tipShown  = true;
    }

    private void dismissSaveDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes the next showSaveDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    private void saveTicketImage() {

        // 截屏，保存图片
        View dView = getWindow().getDecorView();
        // Builds the decor view's drawing cache as a bitmap of the whole window; the click handler
        // has already scrolled the ScrollView to 0,0, so the top rows of that bitmap show the top
        // of the receipt.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();

        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        int llayoutH = orderInfoLayout.getHeight(); // 小票信息的高度，即需要截取截取的高度
        AppLogger.getInstance().log("getXiaoPiao w=" + w + ",h=" + h + ",llayoutH=" + llayoutH);
        // The crop height is min(receipt height, screen height), because createBitmap throws if
        // the region runs past the source; for a 720x1280 screen, a 900 px receipt gives 720x900
        // and a 1400 px receipt gives 720x1280.
        Bitmap xiaopiao_bp = Bitmap.createBitmap(bmp, 0, 0, w, llayoutH > h ? h : llayoutH);
        BitmapStore.save(xiaopiao_bp, "signature", "xiaopiao" + signPicName+".png");

        // Releases the cache bitmap once the crop has been saved.
        dView.destroyDrawingCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the trade screen can only be left through the confirm flow.
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void bindWidget() {
        super.bindWidget();
        headParentLayout = (LinearLayout) findViewById(R.id.swip_trade_llayout_head_parent);
        merchantAppNameText = (TextView) findViewById(R.id.swip_trade_success_txt_merchant_appname);
        merchantAppWwwText = (TextView) findViewById(R.id.swip_trade_success_txt_merchant_app_www);

        orderIdText = (TextView) findViewById(R.id.swip_trade_success_txt_orderid);
        merchantNameText = (TextView) findViewById(R.id.swip_trade_success_txt_merchantname);
        transTypeText = (TextView) findViewById(R.id.swip_trade_success_txt_transtype);
        merchantIdText = (TextView) findViewById(R.id.swip_trade_success_txt_merchant_id);
        tradeDateText = (TextView) findViewById(R.id.swip_trade_success_txt_tradedate);
        tradeMoneyText = (TextView) findViewById(R.id.swip_trade_success_txt_trade_money);
        cardNoText = (TextView) findViewById(R.id.swip_trade_success_txt_cardNo);
        terminalNoText = (TextView) findViewById(R.id.swip_trade_success_txt_deviceno);
        signatureImage = (ImageView) findViewById(R.id.swip_trade_success_ivew_signature);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        orderInfoLayout = (LinearLayout) findViewById(R.id.swip_trade_llayout_orderinfo);
        finishExplainLayout = (LinearLayout) findViewById(R.id.swip_finish_explain);
        scrollView = (ScrollView) findViewById(R.id.swip_trade_svew_);

        // Created here so that setWidget can attach its dismiss listener before any click happens.
        progressDialog = new LoadingDialog(SwiperResultAct.this, true, "正在为你保存小票至手机，请稍后...");
    }

    @Override
    public void setWidget() {
        super.setWidget();
        transType = getIntent().getStringExtra("transTypeK");
        orderId = getIntent().getStringExtra("orderIdK");
        transTime = getIntent().getStringExtra("transTimeK");
        amount = getIntent().getStringExtra("amountK");
        cardNo = getIntent().getStringExtra("cardNoK");
        terminalNo = getIntent().getStringExtra("terminalNoK");
        posMerchantId = getIntent().getStringExtra("posMidK");
        acqMerchantName = getIntent().getStringExtra("acqMerchantNameK");
        signPicName = getIntent().getStringExtra("signPicK");
        billNo = getIntent().getStringExtra("billNoK");

        // An orderId longer than 20 characters is cut to its first 20 characters plus "...", so a
        // 24-character id shows 23 characters; a null or empty id passes through unchanged.
        if (!TextUtils.isEmpty(orderId) && orderId.length() > 20) {
            shortOrderId = orderId.substring(0, 20) + "...";
        } else {
            shortOrderId = orderId;
        }

        // 商户信息
        merchantNameText.setText(acqMerchantName);
        cardNoText.setText(CardNoFormatter.format(cardNo));
        terminalNoText.setText(terminalNo);
        merchantIdText.setText(posMerchantId);

        transTypeText.setText(transType);
        orderIdText.setText(shortOrderId);
        tradeDateText.setText(transTime);
        // The raw amount extra is parsed and reformatted by AmountUtil before "元" is appended.
        tradeMoneyText.setText(AmountUtil.formatAmount(AmountUtil.parseAmount(amount)) + "元");

        // Loads the same signature file that uploadSignature sends.
        Bitmap bmp = BitmapStore.load(FilePaths.SIGNATURE_DIR + signPicName + ".png");
        BitmapDrawable bmd = new BitmapDrawable(bmp);
        signatureImage.setBackgroundDrawable(bmd);

        // Action
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 取消提示，保存小票
                if (checkLayoutFits()) {
                    // Resetting the scroll makes the later screenshot start at the top of the
                    // receipt.
                    scrollView.scrollTo(0, 0);
                    if (!showSaveDialog()) {
                        // Only the tap that actually opens the dialog schedules the save and exit,
                        // 2000 ms later.
                        handler.postDelayed(finishRunnable, 2000);
                    }
                }
            }
        });

        // This listener is on the dialog built in bindWidget only; dialogs made later by
        // showSaveDialog are cleared by dismissSaveDialog instead.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDialog = null;
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * These listener methods are all empty, so the signature upload's response does not change
     * this screen.
     */
    @Override
    public void callBack(int requestCode, Object obj) {
    }

    @Override
    public void callBack(Object obj) {
    }

    @Override
    public void callBackStr(int requestCode, String resultCode) {
    }

    @Override
    public void callback(Integer id, String url, String result) {
    }

    @Override
    public void callbackByte(Integer id, String url, byte[] result) {
    }

    @Override
    public void callbackBigFile(Integer id, String result) {
    }

}
