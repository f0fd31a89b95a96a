/*
 * Dialog callback for AdClickListener: confirming reports the held click through the banner, and
 * cancelling does nothing.
 */
package com.tencent.ep.commonAD.views;

class AdDialogCallback implements OpenConfirmDialog.Callback {

  final AdClickListener clickListener;

  AdDialogCallback(AdClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onConfirm() {
    clickListener.banner.reportClick(clickListener.params, clickListener.model);
  }

  @Override
  public void onCancel() {

  }
}
