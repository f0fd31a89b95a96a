/*
 * Offers an onResult hook whose body ignores the code it gets.
 */
package com.tencent.gallerymanager.ui.main.privacy.gesture;

public class GestureNotifier {

    public static void onResult(int resCode) {

    }
}
