/*
 * Displays the activity_about layout and does nothing else; the main screen's options menu opens
 * it.
 */
package com.bralebex.floatpicture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class about extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
