/*
 * Carries the single configured string, which stays empty until parseResult sets it.
 */
package com.tencent.gallerymanager.cloudconfig.regular;

public class RegularResult {
    String regularString = "";
}
