// Stand-in for the Blox SDK's FunctorContextInvalidException: thrown when a functor uses a
// FunctorContext whose native side is gone.
package com.alipay.android.phone.blox.exception;

public class FunctorContextInvalidException extends Exception {
    public FunctorContextInvalidException(String message) {
        super(message);
    }
}
