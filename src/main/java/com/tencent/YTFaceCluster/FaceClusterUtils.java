/*
 * Prepares model data for the native FaceCluster singleton. initTrackModel reads two model files,
 * preferring copies under the storage root's assets/models folder and falling back to the app's
 * bundled assets, then hands their bytes to initialTrack. initFeatureModel picks a model directory
 * and passes it to initFaceExtFeature. FaceCluster.initLib must have run before either method.
 */
package com.tencent.YTFaceCluster;

import android.content.Context;
import android.util.Log;

import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaceClusterUtils {
	static final String TAG = "FaceClusterUtils";

	public static void initTrackModel(Context context) {
		try {
			InputStream istr;
			String assetsFilePath = StoragePaths.getRootDir()
					+ File.separator + "assets" + File.separator + "models" + File.separator;
			File file = new File(assetsFilePath+"ufdmtcc.bin");
			if (file.exists()) {
				istr = new FileInputStream(file);
			}
			else {
				istr = context.getAssets().open("models/ufdmtcc.bin");
			}
			// Sizes the buffer from available() and reads once, so it relies on the stream
			// reporting its full length and filling the buffer in a single read.
			byte[] trackmodel = new byte[istr.available()];
			istr.read(trackmodel);
			istr.close();

			file = new File(assetsFilePath+"ufat.bin");
			if (file.exists()) {
				istr = new FileInputStream(file);
			}
			else {
				istr = context.getAssets().open("models/ufat.bin");
			}

			byte[] fdmodel = new byte[istr.available()];
			istr.read(fdmodel);
			istr.close();

			int i = FaceCluster.getInstance().initialTrack(trackmodel, fdmodel);
			Log.i("FaceCluster", "initialTrace ret:" + i);
		} catch (IOException e ) {
			Log.e("FaceTrack", "initModel error");
		}
	}


	public static void initFeatureModel(Context context) {

		String targetDir = StoragePaths.getRootDir()
				+ File.separator + "assets" + File.separator + "models";

		File f = new File(targetDir+File.separator+"small_kd_13656.rpdm");
		File t = new File(targetDir+File.separator+"small_kd_13656_bin.rpdc");
		// The external folder is used only when both of these files exist; otherwise all four
		// assets are copied into the app's files directory and that directory is used instead.
		if (!f.exists() || !t.exists()) {
			targetDir = context.getFilesDir().getAbsolutePath();
			String fclabel_model = targetDir+"/small_kd_13656.rpdm";
			FileUtils.copyAsset(context.getAssets(), "models/" + "small_kd_13656.rpdm", fclabel_model);

			String fcbin_model = targetDir+"/small_kd_13656_bin.rpdc";
			FileUtils.copyAsset(context.getAssets(), "models/" + "small_kd_13656_bin.rpdc", fcbin_model);

			String fceval_model = targetDir+"/fc_eval.rpdm";
			FileUtils.copyAsset(context.getAssets(), "models/" + "fc_eval.rpdm", fceval_model);

			String cvt_table = targetDir+"/cvt_table";
			FileUtils.copyAsset(context.getAssets(), "models/" + "cvt_table", cvt_table);
		}

		// The native result is only logged, not returned to the caller.
		int result = FaceCluster.getInstance().initFaceExtFeature(targetDir);
		Log.d(TAG, "initFeatureModel result = "+result+",targetDir = "+targetDir);
	}
}
