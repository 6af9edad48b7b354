/*
 * Queues runtime permission requests and passes each result to the callbacks waiting for it.
 * Callers go through the with...Permission methods. An already granted permission starts the
 * callback at once; otherwise the callback is queued under a request code, and a system dialog is
 * shown only when no other code is pending. onRequestPermissionsResult starts or stops every
 * callback for that code, removes the code, then requests the next pending one. Requests therefore
 * run one at a time in ascending SparseArray key order, and all queue access is synchronized on
 * requestsByCode.
 */
package com.uz.bookinguz;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.uz.bookinguz.services.SimpleCallback;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.LinkedList;
import java.util.List;

public class PermissionDispatcher implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Maps each request code to its waiting callbacks. A code is present while its request is in
     * flight or waiting its turn.
     */
    private final SparseArray<List<SimpleCallback>> requestsByCode;

    PermissionDispatcher() {
        requestsByCode = new SparseArray<List<SimpleCallback>>();
    }

    /**
     * Creates and stores an empty list for an unknown code, so calling this also marks that code
     * as pending.
     */
    private List<SimpleCallback> getRequests(int requestCode) {
        List<SimpleCallback> result = requestsByCode.get(requestCode);
        if (result == null) {
            result = new LinkedList<>();
            requestsByCode.put(requestCode, result);
        }
        return result;
    }

    private void queueRequest(int requestCode, SimpleCallback callback) {
        // Below API 23 there is no runtime request, so the callback is stopped without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            synchronized (requestsByCode) {
                // Only one system request at a time; the rest wait for earlier results
                if (requestsByCode.size() == 0) {
                    // The size is checked before the callback is added, so an empty map means
                    // nothing is in flight. For example, while code 4 is pending, a code-2 call
                    // only queues and waits for code 4's result.
                    requestPermission(requestCode);
                }
                getRequests(requestCode).add(callback);
            }
        } else {
            callback.stop();
        }
    }


    /**
     * Maps each code to one permission: 0 camera, 1 contacts, 2 accounts, 3 read storage, 4 write
     * storage. The result comes back under the same code.
     */
    private void requestPermission(int requestCode) {
        if (requestCode == 1) {
            ActivityCompat.requestPermissions(UtilHelper.getCurrentActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
        } else if (requestCode == 0) {
            ActivityCompat.requestPermissions(UtilHelper.getCurrentActivity(),
                    new String[]{Manifest.permission.CAMERA}, requestCode);
        } else if (requestCode == 2) {
            ActivityCompat.requestPermissions(UtilHelper.getCurrentActivity(),
                    new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
        }
        if (requestCode == 3) {
            ActivityCompat.requestPermissions(UtilHelper.getCurrentActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
        if (requestCode == 4) {
            ActivityCompat.requestPermissions(UtilHelper.getCurrentActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public void withAccountsPermission(SimpleCallback callback) {
        if (ActivityCompat.checkSelfPermission(UtilHelper.getCurrentActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            callback.start();
        } else {
            queueRequest(2, callback);
        }
    }

    public void withStoragePermission(SimpleCallback callback) {
        if (ActivityCompat.checkSelfPermission(UtilHelper.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.start();
        } else {
            queueRequest(4, callback);
        }
    }

    public void withReadStoragePermission(SimpleCallback callback) {
        if (ActivityCompat.checkSelfPermission(UtilHelper.getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            queueRequest(3, callback);
        } else {
            callback.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UtilHelper.logMessage("PermissionDispatcher", "requestCode " + requestCode);
        synchronized (requestsByCode) {
            // getRequests creates an empty list when the code was not queued. An unknown result
            // code therefore stops nothing, removes nothing and only moves on to the next request.
            List<SimpleCallback> requests = getRequests(requestCode);
            // Only single-permission results can grant; with any other length the queued
            // callbacks are stopped before the remove below.
            if (grantResults.length == 1) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (SimpleCallback callback : requests) {
                        callback.start();
                    }
                } else {
                    for (SimpleCallback callback : requests) {
                        callback.stop();
                    }
                }

                requests.clear();

                UtilHelper.logMessage("PermissionDispatcher",
                        permissions[0] + " grant is " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            } else {
                for (SimpleCallback callback : requests) {
                    callback.stop();
                }
            }
            // The code is removed before the next one is chosen, so this code is not requested
            // again. keyAt(0) then picks the smallest remaining code.
            requestsByCode.remove(requestCode);
            if (0 < requestsByCode.size()) {
                requestPermission(requestsByCode.keyAt(0));
            }
        }
    }

}
