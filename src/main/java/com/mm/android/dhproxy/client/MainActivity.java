package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.tengen.master.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before anything else here, as the Activity framework requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dhproxy_activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dhproxy_main, menu);
        // Returning true tells the framework to display the menu.
        return true;
    }
}
