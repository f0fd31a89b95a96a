/*
 * Base for the screen logic a BaseFragment delegates to: it keeps the hosting fragment and its
 * activity, and marks the SDK UI as foreground while resumed. onAttachToFragment must run before
 * onCreate, which reads the activity from the fragment.
 */
package com.raltara.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wf7.SdkEnv;

public abstract class BaseFragmentImpl {

    public BaseFragmentImpl() {
        super();
    }

    protected Activity activity;
    protected Fragment fragment;

    public void onAttachToFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        // activity stays null until this runs, so subclasses can rely on it only from onCreate
        // onward.
        activity = fragment.getActivity();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent i) {
    }

    public void onStart() {
    }

    public void onResume() {
        // This is paired with onPause below, so subclasses overriding either must call super to
        // keep the flag in step.
        SdkEnv.setUiForeground(true);
    }

    public void onPause() {
        SdkEnv.setUiForeground(false);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onFinish() {
    }

    public abstract int getFragImplId();

    public Fragment getFragment() {
        return fragment;
    }

    protected Bundle getArguments() {
        return (fragment != null) ? fragment.getArguments() : null;
    }
}
