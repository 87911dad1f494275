// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

/**
 * A native function, called by the key it has in its context's function map.
 */
public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
