package com.alririo.profit.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlayMarket
{
    /**
     * Opens the user's e-mail app with the address, subject and text filled in.
     */
    public static void sendEmail(Activity activity, String to, String subject, String body)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
