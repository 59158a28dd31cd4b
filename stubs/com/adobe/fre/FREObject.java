package com.adobe.fre;

/** Stand-in for the AIR runtime's FREObject: an ActionScript value holding a string or a boolean. */
public class FREObject {

    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    /**
     * Neither factory ever throws FREWrongThreadException in this stub, unlike AIR, which throws
     * it when called from a thread other than the one the runtime called the extension on.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof String)) {
            throw new FRETypeMismatchException();
        }
        return (String) value;
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Boolean)) {
            throw new FRETypeMismatchException();
        }
        return (Boolean) value;
    }
}
