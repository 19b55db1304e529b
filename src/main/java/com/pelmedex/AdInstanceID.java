package com.pelmedex;

import android.app.Activity;
import android.content.Context;

/**
 * The app's own ad unit IDs for the QQ and TT networks. The built-in IDs are numeric
 * placeholders: the real ones belong to the app's owner.
 */
public class AdInstanceID
{
    public static String getQQKey()
    {
        return "1100000001";
    }

    public static String getQQSplash()
    {
        return "1100000002";
    }

    public static String getQQBanner()
    {
        return "1100000003";
    }

    public static String getQQInt()
    {
        return "1100000004";
    }

    /**
     * The stored "tt_key" wins over the built-in one and is read from the prefs file named after
     * the package, the same file the tests write as "com.pelmedex". Removing the stored key brings
     * the built-in value back.
     */
    public static String getTTKey(Activity activity)
    {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("tt_key", "5000001");
    }

    public static String getTTSplash()
    {
        return "887000001";
    }

    public static String getTTBanner()
    {
        return "945000002";
    }

    public static String getTTInt()
    {
        return "945000003";
    }
}
