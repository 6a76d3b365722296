/*
 * Base fragment giving subclasses a fixed setup order, UI-thread dialog and toast helpers, RxJava
 * loading transformers and a computed visibility state. onActivityCreated stores the activity as
 * mContext, builds mHander, then calls findViews, initData with the arguments and initViews in
 * that order, so views are found before data is set and data before views are set up. Visibility
 * is recomputed from start/stop, hidden state, the user visible hint and view attachment, and each
 * change goes to one listener. A child BaseFragment registers itself as its parent's listener in
 * onAttach, so the parent's changes flow down.
 */
package com.garbenia.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garbenia.app.widget.ErrorDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseFragment extends Fragment implements Handler.Callback, View.OnAttachStateChangeListener, OnFragmentVisibilityChangedListener{
	protected Handler mHander;
	protected Context mContext;
	protected ProgressDialog progress;
	protected Typeface mTfLight;
	/**
	 * Only one listener is held; each child that attaches under this fragment replaces the
	 * previous one.
	 */
	private OnFragmentVisibilityChangedListener mListener;
	/**
	 * Written only by onStart and onStop; used as parent visibility only when there is no
	 * BaseFragment parent.
	 */
	private boolean mParentActivityVisible = false;
	/**
	 * Last computed visibility; changes only inside checkVisibility.
	 */
	private boolean mVisible = false;
	private BaseFragment mParentFragment;

	protected ErrorDialog mErrorDialog;

	public void setOnVisibilityChangedListener(OnFragmentVisibilityChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Makes attach and detach of this view feed checkVisibility.
		view.addOnAttachStateChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext and mHander are set only here, so the helpers that use them need
		// onActivityCreated to have run.
		mContext = getActivity();
		mHander = new Handler(this);
		Bundle bundle = getArguments();
		findViews();
		initData(bundle);
		initViews();
	}

	protected abstract void findViews();

	protected abstract void initViews();

	protected abstract void initData(Bundle bundle);

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Reuses one lazily created spinner dialog with a fixed loading message; any exception from
	 * show is printed and dropped, leaving no dialog shown.
	 */
	protected void showProgressDialog() {
		this.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(mContext);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				progress.setMessage("正在加载,请稍后...");
				progress.setCancelable(true);
				try {
					progress.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message and cancelability come from the caller; the shared dialog keeps whatever the last
	 * call set.
	 */
	protected void showProgressDialog(final String msg, final boolean isCancel) {
		this.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(mContext);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				progress.setMessage(msg);
				progress.setCancelable(isCancel);

				try {
					progress.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets the host activity's isShow flag when this is called, not when the stream is subscribed,
	 * then builds the same chain as the no-argument overload.
	 */
	public <T> Observable.Transformer<T, T> loadingManager(boolean isShow) {
		((BaseActivity) mContext).isShow = isShow;
		// mContext is cast to BaseActivity, so the host activity must be one. showProgress runs on
		// subscribe, before observeOn; dismissProgress runs on unsubscribe, completion and error,
		// so it may run more than once per stream.
		return (Observable.Transformer<T, T>) tObservable ->
				tObservable.doOnSubscribe(((BaseActivity) mContext)::showProgress)
						.observeOn(AndroidSchedulers.mainThread())
						.doOnUnsubscribe(((BaseActivity) mContext)::dismissProgress)
						.doOnCompleted(((BaseActivity) mContext)::dismissProgress)
						.doOnError(e -> {
							Log.e("throwable", e.toString());
							((BaseActivity) mContext).dismissProgress();
						});
	}

	public <T> Observable.Transformer<T, T> loadingManager() {
		return (Observable.Transformer<T, T>) tObservable ->
				tObservable.doOnSubscribe(((BaseActivity) mContext)::showProgress)
						.observeOn(AndroidSchedulers.mainThread())
						.doOnUnsubscribe(((BaseActivity) mContext)::dismissProgress)
						.doOnCompleted(((BaseActivity) mContext)::dismissProgress)
						.doOnError(e -> {
							Log.e("throwable", e.toString());
							((BaseActivity) mContext).dismissProgress();
						});
	}

	protected void showToastOnUI(final String msg) {
		this.runOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showToast(String s){
		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * getActivity() returns null once the fragment is detached, so callers must run while it is
	 * attached.
	 */
	protected void runOnUI(Runnable r) {
		getActivity().runOnUiThread(r);
	}

	@Override
	public void onDestroy() {
		if (progress != null) {
			progress.dismiss();
		}

		if(mErrorDialog!=null&&mErrorDialog.isShowing()){
			mErrorDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		super.onAttach(context);
		// A BaseFragment parent takes this fragment as its visibility listener; a plain Fragment
		// parent leaves mParentFragment null and the activity flag is used instead.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof BaseFragment) {
			mParentFragment = (BaseFragment) parentFragment;
			mParentFragment.setOnVisibilityChangedListener(this);
		}
		checkVisibility(true);
	}

	/**
	 * Clears the parent's listener if it is this fragment, reports invisible, and only then drops
	 * the parent reference.
	 */
	@Override
	public void onDetach() {
		if (mParentFragment != null && mParentFragment.mListener == this) {
			mParentFragment.setOnVisibilityChangedListener(null);
		}
		super.onDetach();
		// super.onDetach has already run, so isVisible() is false and a visible fragment reports
		// false to its own listener.
		checkVisibility(false);
		mParentFragment = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		onActivityVisibilityChanged(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		onActivityVisibilityChanged(false);
	}

	@Override
	public void onFragmentVisibilityChanged(boolean visible) {
		checkVisibility(visible);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		checkVisibility(!hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		checkVisibility(isVisibleToUser);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		checkVisibility(true);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The listener removes itself, so a later reattachment of the same view is not reported.
		v.removeOnAttachStateChangeListener(this);
		checkVisibility(false);
	}

	protected void onActivityVisibilityChanged(boolean visible) {
		mParentActivityVisible = visible;
		checkVisibility(visible);
	}

	/**
	 * The argument only short-circuits when it equals the current state; the new value is
	 * computed, so a true request can still leave mVisible false. Example: mVisible false, onStart
	 * passes true, activity visible, fragment shown with hint true gives true and notifies; if
	 * hidden, selfVisible is false, mVisible stays false and nothing is sent.
	 */
	private void checkVisibility(boolean visible) {
		if (visible == mVisible) {
			return;
		}
		boolean parentVisible = mParentFragment == null ? mParentActivityVisible : mParentFragment.isFragmentVisible();
		boolean selfVisible = super.isVisible() && getUserVisibleHint();

		final boolean oldVisible = mVisible;
		mVisible = parentVisible && selfVisible;
		if (oldVisible != mVisible) {
			onVisibilityChanged(mVisible);
		}
	}

	/**
	 * 可见状态改变回调方法
	 *
	 * @param visible
	 */
	protected void onVisibilityChanged(boolean visible) {
		if (mListener != null) {
			mListener.onFragmentVisibilityChanged(visible);
		}
	}

	public boolean isFragmentVisible() {
		return mVisible;
	}
	/**
	 * A showing dialog is dismissed first, the single instance is created lazily and reused, its
	 * window background is made transparent, and the message is set after show.
	 */
	public void showErrorDialog(String msg) {
		if(mErrorDialog!=null&&mErrorDialog.isShowing()){
            mErrorDialog.dismiss();
        }
        if(mErrorDialog==null){
            mErrorDialog = new ErrorDialog(mContext,true);
        }
		mErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mErrorDialog.show();
        mErrorDialog.setMsg(msg);
	}

	public void dismissError() {
        if(mErrorDialog!=null&&mErrorDialog.isShowing()){
            mErrorDialog.dismiss();
        }
	}

	/**
	 * The caller's intent keeps its extras; only its target class is replaced.
	 */
	public void openActivity(Class c, Intent intent) {
        intent.setClass(getContext(), c);
        startActivity(intent);
    }

	public void openActivity(Class c){
        Intent i = new Intent(getContext(), c);
        startActivity(i);
    }

}
