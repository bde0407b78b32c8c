// Stand-in for the mPaaS security storage's protected file output. The device key store is not
// rebuilt: the bytes are written as they come, for ZSecurityFileInputStream to read back.
package com.alipay.android.phone.mobilesdk.storage.file;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ZSecurityFileOutputStream extends FileOutputStream {

    public ZSecurityFileOutputStream(File file, ContextWrapper cw) throws FileNotFoundException {
        super(file);
    }
}
