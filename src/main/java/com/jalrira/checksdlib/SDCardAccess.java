/*
 * Maps the external storage state reported by Environment to NO_ERROR when storage is mounted
 * read-write, or otherwise to the ID of a string resource describing the problem, so callers can
 * look up a message to show.
 */
package com.jalrira.checksdlib;

import android.content.Context;
import android.os.Environment;

public class SDCardAccess {
    /**
     * Zero works as the success value because Android resource IDs are never zero, so it cannot be
     * confused with any returned string ID.
     */
    public static final int NO_ERROR = 0;

    /**
     * SDカードの状態を確認する
     * @param context 呼び出し元アクティビティ
     * @return エラーの場合はリソースのID。正常の場合はNO_ERROR
     */
    public static int checkSDCard(Context context){
        // Each known state is compared ignoring case, and any state not listed below falls through
        // to SDCardUnknownError.
        String status = Environment.getExternalStorageState();
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return NO_ERROR;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return R.string.SDCardReadOnly;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            return R.string.SDCardRemoved;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            return R.string.SDCardShared;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            return R.string.SDCardBadRemoval;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            return R.string.SDCardChecking;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            return R.string.SDCardNOFS;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            return R.string.SDCardUnMountable;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            return R.string.SDCardUnMounted;
        } else {
            return R.string.SDCardUnknownError;
        }
    }
}
