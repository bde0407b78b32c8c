/*
 * Persists Serializable objects with Java serialization in the app's private file area, naming
 * each file from the caller name and the file name. Reading and writing open the file through the
 * base context and close both streams via try-with-resources. I/O and deserialization errors
 * propagate to the caller.
 */
package com.beldanex.fans.foundation.storage;

import android.content.Context;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.storage.StorageService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 默认的存储服务实现，将对象序列化存储到应用沙盒内 */
public class DefaultStorageService implements StorageService<Serializable> {

    @Override
    public void write(Serializable object, String fileName, String callerName) throws Exception {
        // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
        writeToContextFile(object, fileName, callerName, Context.MODE_PRIVATE);
    }

    @Override
    public Serializable readObject(String fileName, String callerName) throws Exception {
        Serializable serializable = null;
        try (final FileInputStream fi =
                BaseUtil.getBaseContext().openFileInput(getFilePath(fileName, callerName));
                ObjectInputStream ois = new ObjectInputStream(fi); ) {

            serializable = (Serializable) ois.readObject();
        }
        return serializable;
    }

    private void writeToContextFile(
            Serializable object, String fileName, String callerName, int mode) throws Exception {
        try (final FileOutputStream fo =
                BaseUtil.getBaseContext()
                        .openFileOutput(getFilePath(fileName, callerName), mode);
                ObjectOutputStream oos = new ObjectOutputStream(fo); ) {
            oos.writeObject(object);
        }
    }

    private String getFilePath(String fileName, String callerName) {
        // For example, caller "member" and file "user" map to "member_user".
        return callerName + "_" + fileName;
    }
}
