package cn.albeza.android.yfbplugin.keyboard;

/**
 * 密码键盘（SecureKeyboard）
 */
public class PasswordKeyboard extends SecureKeyboard {
}
