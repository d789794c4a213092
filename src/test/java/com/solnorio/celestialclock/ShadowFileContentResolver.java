package com.solnorio.celestialclock;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part a device's content resolver does and Robolectric's lacks: a file:// URI opens
 * the file, or fails with FileNotFoundException when there is none. With RealGetBitmap,
 * MediaStore.Images.Media.getBitmap runs the framework's own code on it, not a made-up bitmap.
 */
@Implements(ContentResolver.class)
public class ShadowFileContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected InputStream openInputStream(Uri uri) throws FileNotFoundException {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return super.openInputStream(uri);
	}

	@Implements(MediaStore.Images.Media.class)
	public static class RealGetBitmap {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			return reflector(MediaReflector.class).getBitmap(cr, url);
		}
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector {
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException;
	}
}
