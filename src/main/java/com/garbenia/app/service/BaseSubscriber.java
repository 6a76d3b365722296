/*
 * Base RxJava 1 subscriber that checks connectivity before a request starts and can show the
 * shared progress dialog. On completion or error it dismisses that dialog, and on connection
 * failures it shows a network toast. Subclasses still supply onNext.
 */
package com.garbenia.app.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.widget.MyProgressDialog;

import java.net.UnknownHostException;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {

    MyProgressDialog myProgressDialog;
    /**
     * Defaults to false, so the one-argument constructor never shows the dialog.
     */
    boolean showDialog = false;
    private Context context;

    public BaseSubscriber(Context context) {
        this.context = context;
    }

    public BaseSubscriber(Context context, boolean showDialog) {
        this.showDialog = showDialog;
        this.context = context;
    }


    @Override
    public void onStart() {
        super.onStart();

        // A null context skips the network check, so the request proceeds without it.
        if (context != null) {
            if (!UtilExtensionKt.isNetworkAvalible(context)) {
                // When offline, this sends a NetworkErrorException through onError, which shows
                // the toast. It then unsubscribes and returns before any dialog is shown.
                onError(new NetworkErrorException());
                unsubscribe();
                return;
            }

        }
        if (showDialog) {
            MyProgressDialog.showDialog(context);

        }
    }

    @Override
    public void onCompleted() {
        // The dismiss call is static and runs whether or not this subscriber showed the dialog.
        MyProgressDialog.dismiss();
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        if (myProgressDialog != null) {
            MyProgressDialog.dismiss();
        }
        if (MyProgressDialog.mDialog != null) {
            MyProgressDialog.mDialog.dismiss();
        }
        // Only these two exception types produce the toast; every error is still printed and
        // logged.
        if (e instanceof NetworkErrorException || e instanceof UnknownHostException) {
            Toast.makeText(context, "当前网络异常," + "请检查网络", Toast.LENGTH_SHORT).show();

        }
        Log.e("-------", e.toString());

    }
}
