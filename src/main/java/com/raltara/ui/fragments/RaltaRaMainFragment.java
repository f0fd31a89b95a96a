package com.raltara.ui.fragments;

/**
 * Returns 1, the same id RaltaRaMainFragImpl reports.
 */
public class RaltaRaMainFragment extends BaseFragment {

    @Override
    public int getFragImplId() {
        return 1;
    }
}
