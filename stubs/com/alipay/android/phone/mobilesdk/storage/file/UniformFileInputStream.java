// Stand-in for the mPaaS uniform storage's file input: a plain file stream tagged with the
// business that opened it.
package com.alipay.android.phone.mobilesdk.storage.file;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UniformFileInputStream extends FileInputStream {
    public String bizType;

    public UniformFileInputStream(FileDescriptor fd) {
        super(fd);
    }

    public UniformFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public UniformFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
