// Stand-in for the streammedia engine's MMNativeException: an error of the native media engine,
// with its code (negative native results, or a NativeExceptionCode).
package com.alipay.streammedia.mmengine;

public class MMNativeException extends Exception {
    private final int code;

    public MMNativeException(int code) {
        super("native error " + code + " (" + NativeExceptionCode.getNameByIndex(code) + ")");
        this.code = code;
    }

    public MMNativeException(NativeExceptionCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code.getIndex();
    }

    public int getCode() {
        return code;
    }

    public enum NativeExceptionCode {
        RUNTIME_ERROR(-1),
        GIF_STOP(-100);

        private final int index;

        NativeExceptionCode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public static String getNameByIndex(int index) {
            for (NativeExceptionCode code : values()) {
                if (code.index == index) {
                    return code.name();
                }
            }
            return "UNKNOWN";
        }
    }
}
