/*
 * Platform fragment that owns one BaseFragmentImpl and forwards its lifecycle callbacks to it, so
 * the screen logic lives in the impl rather than in the Fragment subclass. The impl is created in
 * the constructor from the id the subclass returns, and it learns its host fragment before any
 * callback arrives. On the way up (create, start, resume) the platform method runs first. On the
 * way down (pause, stop, destroy) the impl runs first, while the fragment is still in its earlier
 * state.
 */
package com.raltara.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltara.ui.WifiSDKUIApi;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        // This calls the subclass's getFragImplId during construction, before subclass fields are
        // set, so the id must not depend on instance state; each subclass shown returns a
        // constant.
        fragImpl = WifiSDKUIApi.getFragImplManager().newFragImpl(getFragImplId());
        fragImpl.onAttachToFragment(this);
    }

    protected BaseFragmentImpl fragImpl;

    public abstract int getFragImplId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragImpl.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fragImpl.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragImpl.onActivityCreated(savedInstanceState);
    }

    /**
     * onNewIntent and onFinish are not Fragment callbacks; they reach the impl only if the host
     * calls them.
     */
    public void onNewIntent(Intent i) {
        fragImpl.onNewIntent(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        fragImpl.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragImpl.onResume();
    }

    @Override
    public void onPause() {
        fragImpl.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        fragImpl.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        fragImpl.onDestroy();
        super.onDestroy();
    }

    public void onFinish() {
        fragImpl.onFinish();
    }
}
