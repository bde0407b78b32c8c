// Stand-in for the mPaaS security storage's protected file input. The device key store that
// protects such files is not rebuilt: the file is read as it lies, as ZSecurityFileOutputStream
// writes it.
package com.alipay.android.phone.mobilesdk.storage.file;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ZSecurityFileInputStream extends FileInputStream {

    public ZSecurityFileInputStream(File file, ContextWrapper cw) throws FileNotFoundException {
        super(file);
    }
}
