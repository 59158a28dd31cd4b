package com.adobe.fre;

/** Stand-in for the AIR runtime's FREExtension: what the runtime creates to start an extension. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
