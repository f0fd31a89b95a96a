package com.tencent.gallerymanager.cloudconfig.configfile.parser.model;

/**
 * Holds a header's tag, declared length and body bytes.
 */
public class ConfigHeader {
    public byte[] body;
    public int length;
    public int tag;
}
