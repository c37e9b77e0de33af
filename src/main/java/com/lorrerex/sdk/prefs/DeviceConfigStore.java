/*
 * Persists a few integers and strings in one private SharedPreferences file, named by PREFS_NAME,
 * through static get/set pairs that each read or write a single key. The integers come in two
 * sets, one plain and one with an I21 prefix, kept under separate keys so each set is stored
 * independently. Every setter writes synchronously with commit(), so a getter called afterwards in
 * the same process sees the new value.
 */
package com.lorrerex.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceConfigStore {
	/**
	 * Every method opens this file with MODE_PRIVATE, so changing the name would leave previously
	 * saved values unread.
	 */
	public static final String PREFS_NAME = "itron_config";
	public static final String AID_PACKAGE_NO_KEY = "itron_aid_package_no";
	public static final String PUBKEY_PACKAGE_NO_KEY = "itron_pubkey_package_no";
	public static final String INPUT_CARD_MSG_KEY = "itron_input_card_msg";
	public static final String READ_CARD_MSG_KEY = "itron_read_card_msg";
	
	/**
	 * These keys are separate from the plain AID and public-key ones, so setting one set never
	 * changes what the other set's getters return.
	 */
	public static final String I21_AID_PACKAGE_NO_KEY = "itron_i21_aid_package_no";
	public static final String I21_PUBKEY_PACKAGE_NO_KEY = "itron_i21_pubkey_package_no";
	
	
	/**
	 * 获取aid list版本号
	 * @return
	 */
	public static int getAidPackageNo(Context context){
		// Returns 0 when nothing has been stored yet, so 0 also stands for the state before the
		// first setAidPackageNo call.
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getInt(AID_PACKAGE_NO_KEY, 0);
	}
	/**
	 * 设置aid list版本号
	 * @param no
	 * @return
	 */
	public static int setAidPackageNo(Context context,int no){
		// Each call fetches the preferences again instead of caching them in a field, so the class
		// itself holds no state.
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putInt(AID_PACKAGE_NO_KEY, no);
		// commit() writes to disk on the calling thread, and its boolean result is dropped here.
		// The returned value is the argument whether or not the write succeeded.
		editor.commit();
		return no;
	}
	
	/**
	 * 获取公钥版本号
	 * @return
	 */
	public static int getPubkeyPackageNo(Context context){
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getInt(PUBKEY_PACKAGE_NO_KEY, 0);
	}
	/**
	 * 设置公钥版本号
	 * @param no
	 * @return
	 */
	public static int setPubkeyPackageNo(Context context,int no){
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putInt(PUBKEY_PACKAGE_NO_KEY, no);
		editor.commit();
		return no;
	}
	
	/**
	 * 保存输入卡信息
	 * @param msg
	 * @return
	 */
	public static boolean setInputCardMsg(Context context,String msg){
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putString(INPUT_CARD_MSG_KEY, msg);
		// Unlike the integer setters, this returns commit()'s result. Passing null as msg removes
		// the key, after which getInputCardMsg returns null again.
		return editor.commit();
	}
	
	/**
	 * 获取保存的输入卡信息
	 * @return
	 */
	public static String getInputCardMsg(Context context){
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getString(INPUT_CARD_MSG_KEY, null);
	}
	/**
	 * 保存刷卡信息
	 * @param msg
	 * @return
	 */
	public static boolean setReadCardMsg(Context context,String msg){
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putString(READ_CARD_MSG_KEY, msg);
		return editor.commit();
	}
	/**
	 * 获取保存刷卡信息
	 * @return
	 */
	public static String getReadCardMsg(Context context){
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getString(READ_CARD_MSG_KEY, null);
	}
	
	/**
	 * 获取I21设备aid list版本号
	 * @return
	 */
	public static int getI21AidPackageNo(Context context){
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getInt(I21_AID_PACKAGE_NO_KEY, 0);
	}
	/**
	 * 设置I21设备aid list版本号
	 * @param no
	 * @return
	 */
	public static int setI21AidPackageNo(Context context,int no){
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putInt(I21_AID_PACKAGE_NO_KEY, no);
		// As with the other integer setters, the commit result is ignored and the argument is
		// returned unchanged.
		editor.commit();
		return no;
	}
	
	/**
	 * 获取I21设备公钥版本号
	 * @return
	 */
	public static int getI21PubkeyPackageNo(Context context){
		return context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getInt(I21_PUBKEY_PACKAGE_NO_KEY, 0);
	}
	/**
	 * 设置I21设备公钥版本号
	 * @param no
	 * @return
	 */
	public static int setI21PubkeyPackageNo(Context context,int no){
		SharedPreferences.Editor editor =  context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
		editor.putInt(I21_PUBKEY_PACKAGE_NO_KEY, no);
		editor.commit();
		return no;
	}
}
