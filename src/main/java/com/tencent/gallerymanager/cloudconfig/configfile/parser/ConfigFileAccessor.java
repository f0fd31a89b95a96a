/*
 * Gives callers one static getter per cloud configuration table, each turning a fixed file id into
 * that table's data. Every getter passes the same id twice: first to
 * ConfigFileParserFactory.createParser, which builds a new parser for that id, then to that
 * parser's parseFile, whose result is returned. Where a concrete type exists, the result is cast
 * to it. The class keeps no fields, so calls share no state and each call builds its own parser. A
 * getter returns null when the factory has no parser for its id or when parseFile returns null.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser;

import com.tencent.gallerymanager.business.phototemplate.cache.StickerConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.albumlock.AlbumLockConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.media.MediaConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.moment.MomentConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.OperateConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.PostCardConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.splash.SplashConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.text.TextConfig;
import com.tencent.gallerymanager.search.config.ClassifySearchConfig;
import com.tencent.gallerymanager.search.config.LocationSearchConfig;
import com.tencent.gallerymanager.usage.config.ConfigFileItem;
import com.tencent.gallerymanager.ui.main.cleanup.clear.config.ClearPathConfig;

/**
 * 配置表解析器的统一接口
 */
public class ConfigFileAccessor {

    public static AdConfig getAdConfig() {
        // The id must match a case in ConfigFileParserFactory.createParser. An unlisted id gives a
        // null parser, which the check below turns into a null result rather than a
        // NullPointerException on parseFile.
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40417);
        if (parser == null) {
            return null;
        }

        // Casting a null result yields null. A non-null result of another ConfigResult type would
        // throw ClassCastException here, whereas getOperateConfig tests the type first and returns
        // null instead.
        return (AdConfig)parser.parseFile(40417);
    }

    public static ClearPathConfig getCleanupConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40752);
        if (parser == null) {
            return null;
        }

        return (ClearPathConfig)parser.parseFile(40752);
    }

    public static AlbumLockConfig getAlbumLockConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40516);
        if (parser == null) {
            return null;
        }

        return (AlbumLockConfig)parser.parseFile(40516);
    }

    public static MediaConfig getMediaConfig() {

        ConfigFileParser parser = ConfigFileParserFactory.createParser(40381);
        if (parser == null) {
            return null;
        }

        return (MediaConfig)parser.parseFile(40381);
    }

    public static ConfigFileItem getConfigFileItem(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40524);
        if (parser == null) {
            return null;
        }

        return (ConfigFileItem)parser.parseFile(40524);
    }

    /**
     * 触发读取配置文件的标准动作
     */
    public static void triggerConfig(){
        // There is no null check here, and none is needed, because the factory has a case for
        // 40792 and so always builds a parser. The parse result is discarded, so callers get
        // nothing back; the call only runs that parser's parseFile.
        ConfigFileParserFactory.createParser(40792)
                .parseFile(40792);
    }

    public static PostCardConfig getPostCardConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40760);
        if (parser == null) {
            return null;
        }

        return (PostCardConfig)parser.parseFile(40760);
    }

    public static TextConfig getTextConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40560);
        if (parser == null) {
            return null;
        }

        return (TextConfig)parser.parseFile(40560);
    }

    /**
     * The result is returned as the base ConfigResult with no cast, so the caller must test or
     * cast the concrete type. The same holds for the Flutter, Mnn, OpenCV, Pag, sticker, template,
     * face-parse and template-tab getters below.
     */
    public static ConfigResult getFaceClusterConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40894);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40894);
    }

    public static ConfigResult getFlutterConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40872);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40872);
    }

    public static DrawmanConfig getDrawmanConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40548);
        if (parser == null) {
            return null;
        }

        return (DrawmanConfig)parser.parseFile(40548);
    }

    public static TelleLixConfig getTelleLixConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40848);
        if (parser == null) {
            return null;
        }

        return (TelleLixConfig)parser.parseFile(40848);
    }

    public static com.tencent.gallerymanager.cloudconfig.configfile.lanvalio.LanvalioConfig getLanvalioConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40535);
        if (parser == null) {
            return null;
        }

        return (com.tencent.gallerymanager.cloudconfig.configfile.lanvalio.LanvalioConfig)parser.parseFile(40535);
    }

    public static ClassifySearchConfig getClassifySearchConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40604);
        if (parser == null) {
            return null;
        }

        return (ClassifySearchConfig)parser.parseFile(40604);
    }

    /**
     * Ids 40604 and 40605 map to two separate loader classes in the factory, so the classify and
     * location getters never share a parser or a result.
     */
    public static LocationSearchConfig getLocationSearchConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40605);
        if (parser == null) {
            return null;
        }

        return (LocationSearchConfig)parser.parseFile(40605);
    }

    public static OperateConfig getOperateConfig(){
        String tag = StickerConfigParser.TAG;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40923);
        if (parser == null) {
            return null;
        }

        // The instanceof test also excludes null, so the value is returned only when it really is
        // an OperateConfig. Any other outcome gives null, never a cast failure.
        ConfigResult result = parser.parseFile(40923);
        if (result != null && result instanceof OperateConfig){
            return (OperateConfig)result;
        }else{
            return null;
        }
    }

    public static ConfigResult getMnnConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40881);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40881);
    }

    public static MomentConfig getMomentConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40786);
        if (parser == null) {
            return null;
        }

        return (MomentConfig)parser.parseFile(40786);
    }

    public static ConfigResult getOpenCVConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40833);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40833);
    }

    public static ConfigResult getPagConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40871);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40871);
    }

    public static ConfigResult getStickerConfig() {
        String tag = StickerConfigParser.TAG;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40905);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40905);
    }

    /**
     * For this id the factory builds a TemplateConfigParser, and that parser's parseFile alone
     * decides what comes back.
     */
    public static ConfigResult getTemplateConfig() {
        String tag = TemplateConfigParser.TAG;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40896);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40896);
    }

    public static ConfigResult getFaceParseConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40906);
        if (parser == null) {
            return null;
        }
        return parser.parseFile(40906);
    }

    /**
     * Like the other typed getters, this relies on the splash parser returning a SplashConfig, or
     * null, for id 40485.
     */
    public static SplashConfig getSplashConfig(){
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40485);
        if (parser == null) {
            return null;
        }

        return (SplashConfig)parser.parseFile(40485);
    }

    public static ConfigResult getTemplateTabConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40895);
        if (parser == null) {
            return null;
        }
        // Id 40895 differs from the template id 40896 above, and the factory maps it to a separate
        // TemplateTabConfigParser, so the two results are built independently.
        return parser.parseFile(40895);
    }
}
