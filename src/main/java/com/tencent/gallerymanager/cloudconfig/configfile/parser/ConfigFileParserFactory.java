/*
 * Maps a configuration file id to a newly built parser for that table. The one static method
 * switches on the id, constructs the matching ConfigFileParser subclass and returns it;
 * ConfigFileAccessor then calls parseFile on it with the same id. Nothing is cached, so every call
 * creates a new parser. An id not listed in the switch produces null, which callers must check.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser;

import com.tencent.gallerymanager.business.phototemplate.cache.StickerConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.albumlock.AlbumLockConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.lanvalio.LanvalioConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.media.MediaConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.moment.MomentConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.moment.MomentStoreConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.OperateConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.PostCardConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.FaceClusterConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.FaceParseConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.FlutterConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.MnnConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.OpenCVConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.depend.PagConfigSource;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.splash.SplashConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.templatetab.TemplateTabConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.text.TextConfigParser;
import com.tencent.gallerymanager.search.config.ClassifySearchConfigLoader;
import com.tencent.gallerymanager.search.config.LocationSearchConfigLoader;
import com.tencent.gallerymanager.ui.main.cleanup.clear.config.CloudClearConfig;

/**
 * 配置表解析器的工厂类
 * 根据不同的定义id生成相应的解析器
 */
public class ConfigFileParserFactory {

    /**
     * Every constructor here takes no arguments, so the id reaches the parser only when the caller
     * passes it again to parseFile. The pairing of id and parser is kept solely by this switch and
     * the matching ids in ConfigFileAccessor.
     */
    public static ConfigFileParser createParser(int fileId){

        ConfigFileParser parser;

        // Each case body has its own braces, so locals such as tag and desc can be declared again
        // in a later case. Without them, all cases would share one scope and the second
        // declaration would not compile.
        switch (fileId){
            case 40896:{
// 模板预览模块用配置文件
                String tag = TemplateConfigParser.TAG;
                String desc = "【ConfigFileParserFactory】 > PTemplateConfigFileParser，" +
                        " fileId = "+fileId;
                parser = new TemplateConfigParser();
            }
            break;
            case 40905:{
// 模板编辑模块用配置文件
                String tag = StickerConfigParser.TAG;
                String desc = "【ConfigFileParserFactory】 > PStickerConfigFileParser，" +
                        " fileId = "+fileId;
                parser = new StickerConfigParser();
            }
            break;
            case 40848:{
// 金币商城
                parser = new TelleLixConfigParser();
            }
            break;
            // ClassifySearchConfigLoader, LocationSearchConfigLoader and CloudClearConfig below
            // are assigned to a ConfigFileParser variable. So, whatever their names, they must
            // extend ConfigFileParser for this to compile.
            case 40604:{
// 搜索，分类搜索配置
                parser = new ClassifySearchConfigLoader();
            }
            break;
            case 40605:{
// 搜索，地点搜索配置
                parser = new LocationSearchConfigLoader();
            }
            break;
            case 40752:{
// 清理页面，清理项配置
                parser = new CloudClearConfig();
            }
            break;
            case 40485:{
// 开屏图相关配置表文件解析器
                parser = new SplashConfigParser();
            }
            break;
            case 40516:{
                // 私密相册设置项
                parser = new AlbumLockConfigParser();
            }
            break;
            case 40760:{
                // 电子贺卡配置文件
                parser = new PostCardConfigParser();
            }
            break;
            case 40381:{
                // 媒体识别方式配置
                parser = new MediaConfigParser();
            }
            break;
            case 40560:{
                parser = new TextConfigParser();
            }
            break;
            case 40923:{
                // 运营位信息
                parser = new OperateConfigParser();
            }
            break;
            case 40548:{
                // 涂鸦相框人物分类列表
                parser = new DrawmanConfigParser();
            }
            break;
            case 40871:{
                parser = new PagConfigSource();
            }
            break;
            // The usage package's ConfigFileParser is written with its full package name, because
            // its simple name clashes with ConfigFileParser in this package, which is the declared
            // type of parser.
            case 40524:{
                // 通用配置表文件信息
                parser = new com.tencent.gallerymanager.usage.config.ConfigFileParser();
            }
            break;
            case 40786:{
                parser = new MomentConfigSource();
            }
            break;
            case 40881:{
                // mnn config
                parser = new MnnConfigSource();
            }
            break;
            case 40833:{
                // opencv config
                parser = new OpenCVConfigSource();
            }
            break;
            case 40894:{
                // face config
                parser = new FaceClusterConfigSource();
            }
            break;
            case 40906:{
                // face parse config
                parser = new FaceParseConfigSource();
            }
            break;
            case 40872:{
                // FLUTTER config
                parser = new FlutterConfigSource();
            }
            break;
            case 40535:{
                // 热修复配置文件解析器
                parser = new LanvalioConfigParser();
            }
            break;
            case 40895:{
                // 拼图模板tab的配置信息
                parser = new TemplateTabConfigParser();
            }
            break;
            case 40792:{
                // 相框商城解析器
                parser = new MomentStoreConfigParser();
            }
            break;
            case 40417:{
                parser = new AdConfigParser();
            }
            break;
            // Any id without a case falls here and gets null rather than an exception. Callers
            // such as the getters in ConfigFileAccessor turn that into a null config.
            default:{
                parser = null;
            }
            break;
        }
        // This is the single exit. Every branch, the default included, assigns parser before its
        // break, so Java sees the variable as definitely assigned here.
        return parser;
    }
}
