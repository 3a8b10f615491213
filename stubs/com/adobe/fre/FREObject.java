// Stand-in for the runtime's value type: one int, boolean or string passed between the runtime
// and an extension.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public int getAsInt() {
        return as(Integer.class);
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    public String getAsString() {
        return as(String.class);
    }

    /**
     * A wrong type throws IllegalStateException here; the runtime throws FRETypeMismatchException.
     */
    private <T> T as(Class<T> type) {
        if (!type.isInstance(value))
            throw new IllegalStateException("FREObject holds " + value + ", not a " + type.getSimpleName());
        return type.cast(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
