// Stand-in for the mPaaS uniform storage's protected file output, tagged with the business that
// opened it (see ZSecurityFileOutputStream).
package com.alipay.android.phone.mobilesdk.storage.file;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileNotFoundException;

public class UniformSecurityFileOutputStream extends ZSecurityFileOutputStream {
    public String bizType;

    public UniformSecurityFileOutputStream(File file, ContextWrapper cw) throws FileNotFoundException {
        super(file, cw);
    }
}
