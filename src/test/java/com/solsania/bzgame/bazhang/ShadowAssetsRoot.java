package com.solsania.bzgame.bazhang;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

/**
 * Hosting: Android lists the top-level names of the assets root, Robolectric's list("") gives every
 * file path below it. Registered for every run in robolectric.properties, so that AcceleSDK's asset
 * check sees the assets root as a phone shows it.
 */
@Implements(AssetManager.class)
public class ShadowAssetsRoot extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
		// Only the root listing is cut to first segments and de-duplicated: bz_drawable/ic.png
		// gives bz_drawable. Null and other paths pass through unchanged.
		return names == null || !path.isEmpty() ? names
				: Arrays.stream(names).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
	}

	@Resetter
	public static void reset() {
		ShadowArscAssetManager10.reset();
	}
}
