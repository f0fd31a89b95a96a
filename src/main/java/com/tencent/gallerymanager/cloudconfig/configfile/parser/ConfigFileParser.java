package com.tencent.gallerymanager.cloudconfig.configfile.parser;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStorage;

/**
 * 云控配置表文件解析器，所有具体解析器的基类
 */
public abstract class ConfigFileParser {

    /**
     * 完成配置表文件读取的公共步骤
     *
     * @param fileId 请求文件的id
     * @return file object, null if error
     */
    protected ConfigResult parseCommon(int fileId) {
        String desc = "parseBaseConfigFileCommon() fileId = " + fileId;

        // 读取file Object
        ConfigResult file = ConfigFileStorage.loadConfigFile(fileId);
        // No stored file for this id: return null, which subclasses pass on as "no config".
        if (file == null) {
            return null;
        }

        // 校验文件头，不通过则放弃
        if (!ConfigFileStorage.isMd5Matching(fileId, file.header)) {
            return null;
        }

        return file;
    }

    /**
     * 配置表文件的具体解析操作，不同的文件id，解析方式不同
     * @param fileId 要解析的文件id
     * @return 配置表业务数据
     */
    protected abstract ConfigResult parseFile(int fileId);

}
