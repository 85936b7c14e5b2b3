/*
 * Converts pictures between Bitmap and JPEG bytes and back. The path overload reads the
 * orientation tag of the source file, rotates the bitmap to match, then hands it to the plain
 * overload, so both give the same full-quality JPEG encoding. Decoding goes from a byte array or
 * from a file stream.
 */
package com.valletia.ramzanbazar.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Picture conversions: a Bitmap to JPEG bytes for storing and sending, and back from bytes or a
 * picture file.
 */
public class Utilities {

	/**
	 * Compresses at quality 100 into an in-memory stream. JPEG has no alpha channel, so any
	 * transparency is lost.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * JPEG bytes of the picture, turned upright by the orientation that the file at picturePath
	 * records.
	 */
	public static byte[] getBytes(Bitmap bitmap, String picturePath) {
		int degrees = 0;
		try {
			// A missing tag reads as ORIENTATION_NORMAL. That value, and any value other than the
			// three rotations, leaves degrees at 0, so the bitmap goes out unrotated.
			switch (new ExifInterface(picturePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file is only logged, and the picture is then encoded as it was given.
			Log.e("Utilities", e.getMessage());
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Builds a new, filtered bitmap whose sides swap for 90 and 270: an 80x60 picture
			// tagged ROTATE_90 comes out 60x80.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return getBytes(bitmap);
	}

	public static Bitmap getImage(byte[] image) {
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * A missing file throws FileNotFoundException to the caller, while a failure to close is only
	 * logged. The stream is closed in finally, so it is released even when decoding fails.
	 */
	public static Bitmap ConvertPictureToBitmap(String path) throws FileNotFoundException {
		FileInputStream stream = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e("Utilities", e.getMessage());
			}
		}
	}
}
