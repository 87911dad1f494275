/*
 * Loads the extension by reflection and checks that each context type name yields its own context
 * class and that an unknown type gives null.
 */
package com.telnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiledropExtensionTest {

	@Test
	public void createContextGivesTheContextOfEachType() throws Exception {
		// Loaded by its class name, as the runtime does.
		FREExtension extension = (FREExtension) Class.forName("com.telnelix.FiledropExtension")
				.getDeclaredConstructor().newInstance();
		// initialize comes first and dispose last, in the same order as the example's run.
		extension.initialize();
		assertEquals(FiledropExtensionContext.class, extension.createContext("helper").getClass());
		assertEquals(FiledropMediaALAssetsLibraryContext.class,
				extension.createContext("media_ALAssetsLibrary").getClass());
		assertEquals(FiledropMediaALAssetContext.class, extension.createContext("media_ALAsset").getClass());
		assertEquals(FiledropMediaImageLoaderContext.class,
				extension.createContext("media_ImageLoader").getClass());
		// A prefix of a valid type name is not accepted.
		assertNull(extension.createContext("media"));
		extension.dispose();
	}
}
