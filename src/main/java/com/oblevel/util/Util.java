/*
 * Stateless static helpers for the chat and contact screens. They filter text for query strings
 * and for the ";name,number" contact list, download and rescale images, show a two-button dialog,
 * give the storage path and play the notification sound.
 */
package com.oblevel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Environment;

import java.io.InputStream;
import java.net.URL;

public class Util {

	// 只留字母和数字（含汉字）：电话号码去掉 + - 空格等，也不会带进 ";名字,号码" 列表的分隔符
	public static String StringFilter(String str) {
		// Example: "+86 138-0000-0002" becomes "8613800000002", and \p{L} keeps CJK characters
		// such as 张.
		return str.replaceAll("[^\\p{L}\\p{N}]", "");
	}

	// 去掉放进 URL 查询串会出错的字符：空白、控制字符、& # % 以及 URI 不允许的 " < > \ ^ ` { | }；
	// + 原样发出（表情 "+o(" 要用）
	public static String StringAndFilter(String str) {
		return str.replaceAll("[\\p{Z}\\p{Cc}&#%\"<>\\\\^`{|}]", "");
	}

	// 联系人名字里去掉 ";名字,号码" 列表的分隔符
	public static String StringPhoneFilter(String str) {
		return str.replaceAll("[;,]", "");
	}

	// 把表情标签换成 <img> 标签，原样替换，不当正则
	public static String replaceStr(String str, String oldStr, String newStr) {
		return str.replace(oldStr, newStr);
	}

	// 下载图片，失败返回 null
	public static Bitmap getURLBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	// 总是画到一张新图上：调用者缩放后会 recycle 原图，而 createScaledBitmap 尺寸相同时返回原图
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// The null source rect stretches the whole bitmap into width×height, so the aspect ratio
		// is not kept; FILTER_BITMAP_FLAG smooths the scaling.
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(newBitmap).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return newBitmap;
	}

	/**
	 * Builds and shows the dialog at once; the two button labels and listeners are passed straight
	 * to AlertDialog.Builder.
	 */
	public static void showMsgAlertDialog(Context c, String title, String msg, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// 新消息提示音：系统默认通知音，取不到时（getRingtone 返回 null）不响
	public static void play(Context c) {
		Ringtone ringtone = RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
