/*
 * Stand-in for the QQ ad SDK (com.qq.e.*), which no registry serves: an ad service is not rebuilt
 * here. It answers from the IDs it is given with a plain placeholder ad (stubs/AdPlaceholder).
 */
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger
{
    public static void e(String msg, Throwable throwable)
    {
        Log.e("gdt_ad_mob", msg, throwable);
    }
}
