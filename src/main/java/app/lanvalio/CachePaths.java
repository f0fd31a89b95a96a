/*
 * Builds the paths under the app's files directory that the patch code uses. Each call also
 * creates any missing directories and the config file.
 */
package app.lanvalio;

import java.io.File;
import java.io.IOException;

import common.foundation.platform.app.base.context.AppContextHolder;

public class CachePaths {
    public static boolean fileLockEnabled = true;
    public static boolean cacheEnabled = true;

    /**
     * 返回补丁配置文件路径，目录或文件不存在时先创建
     */
    public static String getConfigFilePath() {
        // When the files directory does not exist, the path falls back to a fixed absolute
        // location. Either way the config file is p/c and the patch directory is p/j/, so listing
        // p/j never touches the config file.
        File conigDir = AppContextHolder.appContext.getFilesDir();
        StringBuilder filePath = new StringBuilder();
        if (conigDir.exists()) {
            filePath.append(conigDir.getAbsoluteFile()).append(File.separator).append("p").append(File.separator);
        } else {
            filePath.append("/data/data/com.tencent.gallerymanager/files/p/");
        }
        File dir = new File(filePath.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File configFile = new File(filePath.append("c").toString());
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configFile.getAbsolutePath();
    }

    /**
     * 返回补丁文件目录，目录不存在时先创建
     */
    public static String getPatchDirPath() {
        File patchDir = AppContextHolder.appContext.getFilesDir();
        // The returned path keeps its trailing separator, which callers rely on when appending a
        // file name.
        String dirPath = patchDir.exists() ? (patchDir.getAbsoluteFile() + File.separator + "p" + File.separator + "j" + File.separator) : "/data/data/com.tencent.gallerymanager/files/p/j/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }
}
