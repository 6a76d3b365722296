package com.garbenia.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Base for the app's screens. initData runs in onCreate (some screens set their layout there);
 * findViews and initViews run once onCreate has finished, so screens that set their layout after
 * super.onCreate have it in place by then.
 */
public abstract class BaseActivity extends AppCompatActivity {
	public Activity mContext;
	/** Whether showProgress shows the loading dialog; BaseFragment.loadingManager(boolean) sets it. */
	public boolean isShow = true;
	protected ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initData(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		findViews();
		initViews();
	}

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void findViews();

	protected abstract void initViews();

	public void showProgress() {
		showProgress("正在加载,请稍后...");
	}

	/**
	 * One dialog is created on first use and reused; nothing shows while isShow is false.
	 */
	public void showProgress(final String msg) {
		if (!isShow) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (progress == null) {
					progress = new ProgressDialog(BaseActivity.this);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setCancelable(true);
				}
				progress.setMessage(msg);
				progress.show();
			}
		});
	}

	public void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Shows the loading dialog on subscribe and dismisses it on completion, error or unsubscribe.
	 */
	public <T> Observable.Transformer<T, T> loadingManager() {
		return tObservable -> tObservable.doOnSubscribe(this::showProgress)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnUnsubscribe(this::dismissProgress)
				.doOnCompleted(this::dismissProgress)
				.doOnError(e -> {
					Log.e("throwable", e.toString());
					dismissProgress();
				});
	}

	public void setStateBar(@ColorRes int color) {
		getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
	}

	public void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens c, carrying the extras and flags of intent when one is given; isFinish closes this
	 * screen.
	 */
	public void openActivity(Class<?> c, boolean isFinish, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, c);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	public void openActivity(Class<?> c, boolean isFinish) {
		openActivity(c, isFinish, new Intent());
	}

	@Override
	protected void onDestroy() {
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}
}
