package com.tencent.gallerymanager.cloudconfig.configfile.parser.model;

/**
 * Holds a header's tag, declared length and body bytes, and the stored file's version, timestamp and
 * checksum.
 */
public class ConfigHeader {
    public byte[] body;
    public int length;
    public int tag;
    public int version;
    public int timestamp;
    public byte[] checkSum;
}
