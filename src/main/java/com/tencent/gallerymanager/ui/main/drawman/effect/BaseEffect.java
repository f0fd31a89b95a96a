package com.tencent.gallerymanager.ui.main.drawman.effect;

/**
 * A downloadable effect resource: where to fetch its file and the file's SHA.
 */
public class BaseEffect {

    public String downloadUrl;

    public String sha;
}
