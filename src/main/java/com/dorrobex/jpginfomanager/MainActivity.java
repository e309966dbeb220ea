/*
 * Activity that only displays one item layout from the app's resources, with no other setup.
 */
package com.dorrobex.jpginfomanager;

import android.app.Activity;
import android.os.Bundle;

import com.v1927663756.hee.R;

public class MainActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_imagebrowser_gallery_picker_item);
    }
}
