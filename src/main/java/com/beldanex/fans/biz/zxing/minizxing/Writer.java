/*
 * Defines how a string is encoded into a BitMatrix of a given barcode format and size, optionally
 * steered by hints, with failures reported as WriterException.
 */
package com.beldanex.fans.biz.zxing.minizxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface Writer {


    public BitMatrix encode(String contents,BarcodeFormat format,int width,int height)
            throws WriterException;


    public BitMatrix encode(String contents,BarcodeFormat format,int width,int height,
            Map<EncodeHintType,?> hints) throws WriterException;

}
