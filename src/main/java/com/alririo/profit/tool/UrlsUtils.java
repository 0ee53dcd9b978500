/*
 * Builds paths under the app's external files directory: a JournalCosts folder and a Report.xls
 * file inside it. Neither path is created on disk here.
 */
package com.alririo.profit.tool;

import android.content.Context;

import java.io.File;

public class UrlsUtils
{
    public static File getAppDirectory(Context context)
    {
        return new File(context.getExternalFilesDir(null), "JournalCosts");
    }
    public static File getXlsFile(Context context)
    {
        return new File(getAppDirectory(context), "Report.xls");
    }
}
