/*
 * Shows a short Toast with the given message in the given context.
 */
package com.bralebex.floatpicture.tools;

import android.content.Context;
import android.widget.Toast;

public class hint {

    public static void makeToast(Context c,String message){

        Toast.makeText(c,message, Toast.LENGTH_SHORT).show();

    }
}
