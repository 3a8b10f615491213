// Stand-in for the runtime's function interface: the runtime calls each function of an
// extension by name through it.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
