/*
 * Holds the settings for a permission guide screen and builds them through a Builder that checks
 * that each guide style has the fields it needs. The style is fixed when the Builder is created.
 * The setters store values, and build runs validate before copying every field into a new
 * GuideConfig. Fields a style does not use are still copied. Lists and arrays are shared by
 * reference with the caller.
 */
package com.tencent.gallerymanager.guide;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导配置类
 */
public class GuideConfig {

    /** 纯文字引导语句 */
    public String guideStr;
    /** 图片列表 */
    public List<String> guideImageList;
    /** 需要引导授权项 */
    public int[] permissions;
    /** 引导语句列表 */
    public List<String> guideStrList;
    /** 动画类型 */
    public int animType = -1;
    /** 引导样式 */
    public GuideType type;

    public List<ArrayList<String>> doraemonResList;
    public List<String> doraemonTextList;
    public List<Integer> doraemonTypeList;

    /**
     * Private, so instances come only from Builder.build with a style already checked.
     */
    private GuideConfig() {
    }

    public static class Builder {
        private GuideType type;
        private String guideStr;
        private List<String> guideImageList;
        private ArrayList<String> doraemonTextList;
        private ArrayList<Integer> doraemonTypeList;
        private ArrayList<ArrayList<String>> doraemonResList;
        private List<String> guideStrList;
        private int[] permissions;
        /**
         * -1 means not set. An ANIMATION guide is rejected while it stays -1.
         */
        private int animType = -1;

        public Builder(GuideType type) {
            this.type = type;
        }

        private void validate() {
            // Checked before the switch because switching on a null enum would throw a
            // NullPointerException instead of this message.
            if (type == null) {
                throw new IllegalArgumentException("forget to set style?");
            }
            // Each style needs its own fields. TEXT needs a non-empty guideStr, and IMAGE needs
            // images. IMAGE_TEXT needs permissions, strings and images. DORAEMON needs permissions
            // and all three doraemon lists. ANIMATION needs animType. The lists' lengths are not
            // compared with each other.
            switch (type) {
                case TEXT:
                    if (TextUtils.isEmpty(guideStr)) {
                        throw new IllegalArgumentException("forget to set guideStr?");
                    }
                    break;
                case IMAGE:
                    if (guideImageList == null || guideImageList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set guideImageList?");
                    }
                    break;
                case IMAGE_TEXT:
                    if (permissions == null || permissions.length == 0) {
                        throw new IllegalArgumentException("forget to set permissions?");
                    }
                    if (guideStrList == null || guideStrList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set guideStrList?");
                    }
                    if (guideImageList == null || guideImageList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set guideImageList?");
                    }
                    break;
                case DORAEMON:
                    if (permissions == null || permissions.length == 0) {
                        throw new IllegalArgumentException("forget to set permissions?");
                    }
                    if (doraemonTextList == null || doraemonTextList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set doraemonTextList?");
                    }
                    if (doraemonTypeList == null || doraemonTypeList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set doraemonTypeList?");
                    }
                    if (doraemonResList == null || doraemonResList.isEmpty()) {
                        throw new IllegalArgumentException("forget to set doraemonResList?");
                    }
                    break;
                case ANIMATION:
                    if (animType == -1) {
                        throw new IllegalArgumentException("forget to set animType?");
                    }
                    break;
            }
        }

        public Builder setAnimType(int animType) {
            this.animType = animType;
            return this;
        }

        public GuideConfig build() {
            try {
                validate();
            } catch (Exception e) {
                // Keeps the message and the cause, so callers see a single
                // IllegalArgumentException type whatever the check throws.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            GuideConfig config = new GuideConfig();
            config.animType = animType;
            // Fields are assigned by reference, so later changes to a list or array passed to a
            // setter show up in the built config.
            config.guideImageList = guideImageList;
            config.doraemonTextList = doraemonTextList;
            config.doraemonTypeList = doraemonTypeList;
            config.doraemonResList = doraemonResList;
            config.guideStrList = guideStrList;
            config.guideStr = guideStr;
            config.permissions = permissions;
            config.type = type;
            return config;
        }

        public Builder setDoraemonResList(ArrayList<ArrayList<String>> doraemonResList) {
            this.doraemonResList = doraemonResList;
            return this;
        }

        public Builder setDoraemonTextList(ArrayList<String> doraemonTextList) {
            this.doraemonTextList = doraemonTextList;
            return this;
        }

        public Builder setDoraemonTypeList(ArrayList<Integer> doraemonTypeList) {
            this.doraemonTypeList = doraemonTypeList;
            return this;
        }

        public Builder setGuideImageList(List<String> guideImageList) {
            this.guideImageList = guideImageList;
            return this;
        }

        public Builder setGuideStr(String guideStr) {
            this.guideStr = guideStr;
            return this;
        }

        public Builder setGuideStrList(List<String> guideStrList) {
            this.guideStrList = guideStrList;
            return this;
        }

        public Builder setPermissions(int[] permissions) {
            this.permissions = permissions;
            return this;
        }
    }

}
