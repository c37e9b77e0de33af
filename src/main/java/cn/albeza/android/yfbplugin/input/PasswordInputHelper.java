package cn.albeza.android.yfbplugin.input;

import cn.albeza.android.yfbplugin.keyboard.SecureKeyboard;

/**
 * 密码输入（SecureKeyboard）
 */
public class PasswordInputHelper extends SecureKeyboard {
}
