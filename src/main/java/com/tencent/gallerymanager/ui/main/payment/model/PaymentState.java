/*
 * Mutable holder for one integer state that starts at 1.
 */
package com.tencent.gallerymanager.ui.main.payment.model;

public class PaymentState {
    public int state = 1;
}
