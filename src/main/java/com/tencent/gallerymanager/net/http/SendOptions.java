/*
 * Empty marker type that the legacy send path carries as its options argument.
 */
package com.tencent.gallerymanager.net.http;

public interface SendOptions {}
