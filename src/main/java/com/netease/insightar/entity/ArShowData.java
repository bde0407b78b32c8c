/*
 * Describes one AR resource ready for display: the paths of its algorithm config and scene inside
 * a local resource directory, the resource id, a cloud-mode flag, the parent directory and an
 * opaque extra object. Instances are made only through the Builder returned by newBuilder.
 * generate is the usual way in: it scans a resource directory's direct children for entries named
 * "config" and "scene" and throws ArResourceNotFoundException when the layout does not fit the
 * chosen mode. Equality looks only at the two paths.
 */
package com.netease.insightar.entity;

import android.text.TextUtils;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.exception.ArResourceNotFoundException;

import java.io.File;

public class ArShowData {

    /*算法模型配置文件*/
    private String mAlgPath;
    /*资源访问地址，普通模式*/
    private String mScenePath;
    /*附加数据*/
    private Object mExtra;
    /*是否为云端模式*/
    private boolean mIsCloudMode;
    /*资源id*/
    private String mPid;
    /**
     * The directory that generate was given, kept as is.
     */
    private String mResourceParentPath;
    private int mType;

    private ArShowData(Builder builder) {
        setAlgPath(builder.mAlgPath);
        setScenePath(builder.mScenePath);
        setExtra(builder.mExtra);
        setPid(builder.mPid);
        setCloudMode(builder.mIsCloudMode);
        setResourceParentPath(builder.mResourceParentPath);
    }

    /**
     * 从原始resource构造符合常规展示规范的数据结构对象
     *
     * @param originResourcePath 本地资源目录
     * @return 可用于展现的父对象
     */
    public static ArShowData generate(String pid, String originResourcePath, Object extra, boolean isCloudMode) throws ArResourceNotFoundException {
        // Delegates the directory checks, then attaches the extra object, which plays no part in
        // equals.
        ArShowData result = generate(pid, originResourcePath, isCloudMode);
        result.setExtra(extra);
        return result;
    }

    /**
     * 从原始resource构造符合常规展示规范的数据结构对象
     *
     * @param originResourcePath 本地资源目录
     * @return 可用于展现的父对象
     */
    public static ArShowData generate(String pid, String originResourcePath, boolean isCloudMode) throws ArResourceNotFoundException {
        // Three early failures: a null or empty path, a path that does not exist, and a listing
        // that is null (not a directory, or it could not be read) or has no entries.
        if (TextUtils.isEmpty(originResourcePath)) {
            throw new ArResourceNotFoundException();
        }
        File parentFile = new File(originResourcePath);
        if (!parentFile.exists()) {
            throw new ArResourceNotFoundException();
        }
        File[] secondChildFiles = parentFile.listFiles();
        if (secondChildFiles == null || secondChildFiles.length <= 0) {
            throw new ArResourceNotFoundException();
        }
        String tempScenePath = "";
        String tempAlgPath = "";
        // Every child is checked; if several match a name, the last one in listFiles order wins.
        // In cloud mode "scene" entries are skipped, so the scene path stays "" there.
        for (File current : secondChildFiles) {
            if (FileUtils2.getFileName(current.getPath()).equals("scene") && !isCloudMode) {
                tempScenePath = current.getPath();
            }
            if (FileUtils2.getFileName(current.getPath()).equals("config")) {
                tempAlgPath = current.getPath();
            }
        }
        // Cloud mode needs only the config entry; normal mode needs both, and the messages are
        // joined. Example: a normal-mode directory holding only "scene" fails with "normal mode
        // but no alg config path,", one holding neither gets both texts joined.
        if (isCloudMode && TextUtils.isEmpty(tempAlgPath)) {
            throw new ArResourceNotFoundException("cloud mode but no alg config path");
        } else if (!isCloudMode) {
            StringBuilder errMessage = new StringBuilder();
            if (TextUtils.isEmpty(tempAlgPath)) {
                errMessage.append("normal mode but no alg config path,");
            }
            if (TextUtils.isEmpty(tempScenePath)) {
                errMessage.append("normal mode but no scene path");
            }
            if (errMessage.length() > 0) {
                throw new ArResourceNotFoundException(errMessage.toString());
            }
        }
        // The extra is not set here; the overload with an extra parameter adds it afterwards.
        return ArShowData.newBuilder().withAlgPath(tempAlgPath).withScenePath(tempScenePath)
                .withPid(pid).withCloudMode(isCloudMode).withParentPath(originResourcePath).build();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getResourceParentPath() {
        return mResourceParentPath;
    }

    private void setResourceParentPath(String resourceParentPath) {
        this.mResourceParentPath = resourceParentPath;
    }

    private void setCloudMode(boolean mIsCloudMode) {
        this.mIsCloudMode = mIsCloudMode;
    }

    /*---------------------------------get&set--------------------------------*/

    private void setAlgPath(String mAlgPath) {
        this.mAlgPath = mAlgPath;
    }

    private void setScenePath(String mScenePath) {
        this.mScenePath = mScenePath;
    }

    /**
     * Compares only the alg and scene paths; pid, extra, cloud flag and parent path are ignored.
     * Example: the same directory generated in normal mode under two different pids gives two
     * equal objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ArShowData)) {
            return false;
        }
        ArShowData other = (ArShowData) obj;
        // Treats two null alg paths as equal; mAlgPath can be null for objects built
        // directly through the Builder.
        if (!TextUtils.equals(mAlgPath, other.mAlgPath)) {
            return false;
        }
        // These branches add up to a null-safe comparison of the two scene paths, with two nulls
        // counting as equal.
        if (mScenePath == null && other.mScenePath == null) {
            return true;
        } else if (mScenePath == null && other.mScenePath != null) {
            return false;
        } else if (mScenePath != null && (other.mScenePath == null || !mScenePath.equals(other.mScenePath))) {
            return false;
        }
        return true;
    }

    public String getAlgPath() {
        return mAlgPath;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        this.mExtra = extra;
    }

    public String getPid() {
        return mPid;
    }

    public void setPid(String pid) {
        this.mPid = pid;
    }

    public String getScenePath() {
        return mScenePath;
    }

    public boolean isCloudMode() {
        return mIsCloudMode;
    }

    @Override
    public String toString() {
        return "alg path is: " + mAlgPath + "\n" + " id is: " + mPid + "\n" + " scene path is: " + mScenePath + "\n" + " extra is: " + mExtra;
    }

    /**
     * Fields left unset stay null or false, and build does no checks, so the paths can be null
     * here, unlike the "" that generate stores for a missing scene.
     */
    public static final class Builder {
        private String mPid;
        private String mAlgPath;
        private String mScenePath;
        private Object mExtra;
        private boolean mIsCloudMode;
        private String mResourceParentPath;

        private Builder() {
        }

        public ArShowData build() {
            return new ArShowData(this);
        }

        public Builder withAlgPath(String algPath) {
            this.mAlgPath = algPath;
            return this;
        }

        public Builder withCloudMode(boolean isCloudMode) {
            this.mIsCloudMode = isCloudMode;
            return this;
        }

        public Builder withExtra(Object extra) {
            this.mExtra = extra;
            return this;
        }

        public Builder withParentPath(String parentPath) {
            mResourceParentPath = parentPath;
            return this;
        }

        public Builder withPid(String pid) {
            this.mPid = pid;
            return this;
        }

        public Builder withScenePath(String scenePath) {
            this.mScenePath = scenePath;
            return this;
        }
    }
}
