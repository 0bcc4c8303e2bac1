package com.nornelio.karaokesing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share {

	public enum ShareType { SHARE, SAVE }

	private Activity activity;

	public Share(Activity ctx) {
		activity = ctx;
	}

	/**
	 * SAVE writes the image into the public Pictures folder (the caller holds the storage
	 * permission); SHARE writes it into the cache and hands it, with the text, to a chooser.
	 */
	public void shareButtons(Bitmap bitmap, ShareType type, String text) {
		String name = "karaoke_" + System.currentTimeMillis() + ".png";
		try {
			if (type == ShareType.SAVE) {
				File file = writePng(bitmap, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
				Toast.makeText(activity, activity.getString(R.string.saved, file.getPath()), Toast.LENGTH_LONG).show();
			} else {
				File file = writePng(bitmap, new File(activity.getCacheDir(), name));
				// Other apps may not open file: Uris, so the image goes out through the FileProvider.
				Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
				Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
						.putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, uri)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(Intent.createChooser(intent, null));
			}
		} catch (IOException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private File writePng(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
