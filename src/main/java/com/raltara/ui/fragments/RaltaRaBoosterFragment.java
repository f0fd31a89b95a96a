package com.raltara.ui.fragments;

/**
 * Returns 3, the same id RaltaRaBoosterFragImpl reports.
 */
public class RaltaRaBoosterFragment extends BaseFragment {

    @Override
    public int getFragImplId() {
        return 3;
    }
}
