/*
 * Base activity that builds a PrefManager from the application context in onCreate and declares
 * toolbar view fields that this class itself never assigns.
 */
package com.lanrotra;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    ImageView toolbarImgSetting;
    TextView toolbarTxtLogin, toolbarTxtLogout, toolbarTxtBack;


    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(getApplicationContext());
    }
}
