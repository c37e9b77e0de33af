package cn.albeza.android.yfbplugin.util;

/**
 * 日志工具类（AppLogger 的另一个名字）
 */
public class Logger extends AppLogger {
}
