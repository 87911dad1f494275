// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

/**
 * The class an extension descriptor names as initializer. The runtime calls initialize(), then
 * createContext(type) for each context the application asks for, and dispose() at the end.
 */
public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
