/*
 * Declares an empty type with no fields, methods or explicit constructors.
 */
package com.tencent.gallerymanager.service.classification.obj;

public class ClassifyPlaceholder {
}
