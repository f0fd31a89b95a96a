package com.raltara.ui.fragments;

/**
 * Returns 2, the same id RaltaRaGuideFragImpl reports.
 */
public class RaltaRaGuideFragment extends BaseFragment {

    @Override
    public int getFragImplId() {
        return 2;
    }
}
