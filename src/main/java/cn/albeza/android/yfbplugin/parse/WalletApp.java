package cn.albeza.android.yfbplugin.parse;

/**
 * 可选的钱包应用
 */
public class WalletApp {
}
