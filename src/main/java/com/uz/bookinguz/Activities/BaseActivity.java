/*
 * Base activity that registers itself with UtilHelper as host before super.onCreate, then keeps
 * the shared PermissionHelper and forwards each permission result to it.
 */
package com.uz.bookinguz.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.uz.bookinguz.PermissionHelper;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.UtilHelper;

public abstract class BaseActivity extends AppCompatActivity{
    protected PermissionHelper permissionDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        }
        // Set first, ahead of the superclass setup.
        UtilHelper.setHost(new ActivityHelper(this));
        super.onCreate(savedInstanceState);

        permissionDelegate = PermissionHelper.getInstance(getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relies on onCreate having run; before that permissionDelegate is still null.
        permissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
