// Stand-in for the extension interface of the runtime that loads native extensions; that runtime
// is a host program that can't be had here. Only the members that the extension calls.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String extensionType);

    void dispose();
}
