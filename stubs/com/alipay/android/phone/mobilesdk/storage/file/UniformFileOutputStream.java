// Stand-in for the mPaaS uniform storage's file output: a plain file stream tagged with the
// business that opened it.
package com.alipay.android.phone.mobilesdk.storage.file;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class UniformFileOutputStream extends FileOutputStream {
    public String bizType;

    public UniformFileOutputStream(FileDescriptor fd) {
        super(fd);
    }

    public UniformFileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public UniformFileOutputStream(String path, boolean append) throws FileNotFoundException {
        super(path, append);
    }
}
