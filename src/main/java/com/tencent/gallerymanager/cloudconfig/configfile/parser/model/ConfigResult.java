/*
 * Pairs a config payload's bytes with its ConfigHeader.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.model;

public class ConfigResult {
    public byte[] data;
    public ConfigHeader header;
}
