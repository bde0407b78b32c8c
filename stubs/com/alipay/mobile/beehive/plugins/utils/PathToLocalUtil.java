// Stand-in for the mPaaS beehive mapping of picked files to page-local ids: each file is copied
// where the H5 container's resource URLs (https://resource/...) find it, and its URL is the id.
package com.alipay.mobile.beehive.plugins.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PathToLocalUtil {

    /**
     * Path to id for each readable file (ids end in ".video" when isVideo, else ".image"); the ids
     * also go into result as "apFilePaths". Files that cannot be copied are left out.
     */
    public static Map<String, String> mapImageFilePathToLocalIds(JSONObject result, List<String> paths, boolean isVideo) {
        Map<String, String> map = new LinkedHashMap<>();
        if (paths == null) {
            return map;
        }
        List<String> ids = new ArrayList<>();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            File source = new File(path.replaceFirst("^file://", ""));
            String id = H5ResourceHandlerUtil.RESOURCE_PREFIX + Integer.toHexString(source.getAbsolutePath().hashCode())
                    + System.currentTimeMillis() + (isVideo ? ".video" : ".image");
            String target = H5ResourceHandlerUtil.apUrlToFilePath(id);
            if (target == null || !source.isFile()) {
                continue;
            }
            try {
                new File(target).getParentFile().mkdirs();
                Files.copy(source.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                continue;
            }
            map.put(path, id);
            ids.add(id);
        }
        if (result != null) {
            result.put("apFilePaths", JSON.toJSONString(ids));
        }
        return map;
    }
}
