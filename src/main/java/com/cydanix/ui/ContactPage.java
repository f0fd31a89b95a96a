package com.cydanix.ui;

/**
 * The contact page's host-facing types: the listener the host hands to ContactPageActivity to hear
 * what the user does on the page.
 */
public class ContactPage {

    public interface ContactPageListener {
        void onPageShown();

        void onDownloadClicked();

        void onDownloadFinished();

        void onInstallClicked();
    }
}
