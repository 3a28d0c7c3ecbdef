/*
 * Stores, reads, updates and removes download breakpoint records through the content resolver at
 * BreakpointDownloadProvider's URI. Each record is keyed by its url and holds a total size and a
 * current size. One lazily created instance is shared, and every method works on the caller's
 * Context. Insert drops invalid input, and a query with no match comes back as zeros.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.provider.BreakpointDownloadProvider;

/**
 * 断点续传  数据库存储时的帮助类
 */
public class BreakpointDownloadHelper {

	private static final String TAG = BreakpointDownloadHelper.class.getSimpleName();

	private static volatile BreakpointDownloadHelper instance = null;

	private BreakpointDownloadHelper() {
	}

	/**
	 * Double-checked locking: the volatile field plus the second null check inside the lock stop
	 * two threads from each creating an instance.
	 */
	public static BreakpointDownloadHelper getInstance() {
		if (instance == null) {
			synchronized (BreakpointDownloadHelper.class) {
				if (instance == null) {
					instance = new BreakpointDownloadHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 插入一条断点
	 * 
	 * @param url
	 * @param totalSize
	 * @param currentSize
	 */
	public void insertBreakpoint(Context context, String url, long totalSize, long currentSize) {
		// A row is written only when url is non-empty and both sizes are positive, so a call with
		// currentSize 0 (nothing downloaded yet) stores nothing.
		if (!TextUtils.isEmpty(url) && totalSize > 0 && currentSize > 0) {
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("totalSize", totalSize);
			values.put("currentSize", currentSize);
			Uri uri = BreakpointDownloadProvider.BREAKPOINT_DOWNLOAD_URI;
			context.getContentResolver().insert(uri, values);
		}
	}

	/**
	 * 查询一条断点
	 *
	 * @param context
	 * @param url
	 * @return
	 */
	public long[] queryBreakpoint(Context context, String url) {
		Uri uri = BreakpointDownloadProvider.BREAKPOINT_DOWNLOAD_URI;
		String where = "url=?";
		// Index 0 holds totalSize and index 1 holds currentSize; both stay 0 when the cursor is
		// null or empty, so callers read {0, 0} as no breakpoint.
		long[] sizeArr = new long[2];
		try (Cursor c = context.getContentResolver().query(uri, null, where, new String[]{url}, null)) {
			if (c != null && c.getCount() > 0) {
				// Only the first matching row is read if several rows share the url.
				c.moveToFirst();
				sizeArr[0] = c.getLong(c.getColumnIndex("totalSize"));
				sizeArr[1] = c.getLong(c.getColumnIndex("currentSize"));
			}
		}
		return sizeArr;
	}

	/**
	 * 删除一条断点
	 *
	 * @param context
	 * @param url
	 */
	public int deleteBreakponint(Context context, String url) {
		Uri uri = BreakpointDownloadProvider.BREAKPOINT_DOWNLOAD_URI;
		String where = "url=?";
		return context.getContentResolver().delete(uri, where, new String[]{url});
	}

	/**
	 * 删除所有断点
	 *
	 * @param context
	 */
	public int deleteAll(Context context) {
		Uri uri = BreakpointDownloadProvider.BREAKPOINT_DOWNLOAD_URI;
		// A null selection matches every row, and the return value is the provider's deleted-row
		// count.
		return context.getContentResolver().delete(uri, null, null);

	}

	/**
	 * 更新一条断点
	 *
	 * @param context
	 * @param url
	 * @param values
	 */
	public int updateBreakponint(Context context,String url,ContentValues values){
		Uri uri = BreakpointDownloadProvider.BREAKPOINT_DOWNLOAD_URI;
		String where = "url=?";
		// Only the columns present in values change, on rows whose url matches.
		return context.getContentResolver().update(uri,values,where,new String[]{url});
	}

}
