/*
 * Named listener type for the legacy send path. It adds no members to the interface it extends.
 */
package com.tencent.gallerymanager.net.http;

public interface SharkRequestListener extends com.tencent.tmf.shark.api.j_2 {}
