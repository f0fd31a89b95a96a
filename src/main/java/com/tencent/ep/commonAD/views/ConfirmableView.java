package com.tencent.ep.commonAD.views;

/**
 * An ad row that may ask the user before its app is opened (see AdClickListener).
 */
public interface ConfirmableView {
  boolean needsConfirm();
}
