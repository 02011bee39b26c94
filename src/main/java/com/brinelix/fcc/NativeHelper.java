package com.brinelix.fcc;

import java.security.InvalidParameterException;

// Base class for bridge objects where the object ownership is at native side
public abstract class NativeHelper {
    public long cppThis;

    /**
     * nativeInitialise runs before subclass field initialisers, so native code must not rely on
     * those fields.
     */
    public NativeHelper() {
        this.cppThis = nativeInitialise();
    }

    public abstract long nativeInitialise();
    public abstract void nativeDestroy();

    /**
     * nativeDestroy must reset cppThis to 0; a nonzero value afterwards throws.
     */
    public void destroy() {
        nativeDestroy();
        if (this.cppThis == 0) {
            // expected: the native side has reset the pointer
        }
        else {
            throw new InvalidParameterException("nativeDestroy() did not reset cppThis!");
        }
    }

}
