/*
 * Abstract support-library Fragment that implements IView with empty progress, error and success
 * callbacks, logs a few lifecycle steps, and starts activities through the host activity. It keeps
 * mLayoutView for view lookups. It also keeps an isDestroying flag that is cleared in onCreateView
 * and set in onDestroyView. isDestroying() reports true while that flag is set or while the
 * fragment is being removed.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.ui.view.IView;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment implements IView {
    private static final String TAG = "BaseFragment";
    /**
     * View
     */
    protected View mLayoutView;
    /**
     * 是否正在销毁
     */
    private boolean isDestroying = false;

    /**
     * Finds a view in the layout; returns null if the layout is not set.
     */
    protected View findViewById(int id) {
        // This class never assigns mLayoutView, so a subclass must set it for lookups to find
        // anything; before that every lookup gives null.
        return mLayoutView == null ? null : mLayoutView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses that override onCreateView need to call super so the flag is reset when the
        // view is created again after onDestroyView.
        isDestroying = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        isDestroying = true;
        super.onDestroyView();
    }

    /**
     * 返回应用上下文，未附加到Activity时返回null
     */
    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so it is unsuited to activity-scoped
        // UI such as dialogs.
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        NetdiskLog.d(TAG, "onResume");
    }

    /**
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NetdiskLog.d(TAG, "onSaveInstanceState");
    }

    /**
     * Logs the restore of the view state. The support-v4 r7 Fragment has no onViewStateRestored
     * callback, so the framework does not call this.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        NetdiskLog.d(TAG, "onViewStateRestored");
    }

    @Override
    public void startProgress(int theId) {
        

    }

    @Override
    public void stopProgress(int theId) {
       
    }

    @Override
    public void showError(String err) {

    }

    @Override
    public void showError(int theId) {

    }

    @Override
    public void showSuccess(int theId) {
       
    }

    @Override
    public void showSuccess(String success) {
       
    }

    public void navigate(Class<?> destCls) {
        // Call only while attached, since getActivity() is used directly here and in the other
        // navigate methods.
        Intent i = new Intent(getActivity(), destCls);
        getActivity().startActivity(i);
    }

    public void navigate(Class<?> destCls, Bundle bundle) {
        Intent i = new Intent(getActivity(), destCls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            i.putExtras(bundle);
        }
        getActivity().startActivity(i);
    }

    @Override
    public void navigateForResult(Class<?> destCls, Bundle bundle, int requestCode) {
        Intent i = new Intent(getActivity(), destCls);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // The request goes through the activity, so the result arrives in the activity's
        // onActivityResult, not in this fragment's.
        getActivity().startActivityForResult(i, requestCode);
    }

    @Override
    public boolean isDestroying() {
        NetdiskLog.d(TAG, "isDestroying isRemoving = " + isRemoving() + " isDestroying = " + isDestroying);
        // Either condition is enough; for example, a fragment in a remove transaction whose view
        // is still alive reports true.
        return isRemoving() || isDestroying;
    }
}
