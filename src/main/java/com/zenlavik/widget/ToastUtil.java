package com.zenlavik.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{

    public ToastUtil()
    {
    }

    // Reuses a single toast so that a new message replaces the one on screen
    public static Toast makeToast(Context context, CharSequence charsequence, int i)
    {
        // The context and duration of the first call are kept. Later calls only change the text.
        if (currentToast == null)
        {
            currentToast = Toast.makeText(context, charsequence, i);
        } else
        {
            currentToast.setText(charsequence);
        }
        return currentToast;
    }

    private static Toast currentToast;
}
