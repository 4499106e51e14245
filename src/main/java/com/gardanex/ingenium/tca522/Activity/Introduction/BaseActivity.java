package com.gardanex.ingenium.tca522.Activity.Introduction;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.webrtc.ContextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //the adapters' toasts go through ContextUtils.getApplicationContext()
        ContextUtils.initialize(getApplicationContext());
    }

    //epoch seconds to a date such as "05 Mar 2026"
    public String getDateOnly(long time) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(time * 1000));
    }

    //epoch seconds to a time such as "04:30 PM"
    public String getTimeOnly(long time) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time * 1000));
    }
}
