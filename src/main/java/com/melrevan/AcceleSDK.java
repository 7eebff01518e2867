/*
 * Entry point for the speed tool. It runs only if the required assets are present, then builds the
 * floating-window helper and turns its button callbacks into a speed value kept between 0 and 10.
 * That value is passed to the native setGameFPS only while the tool is started. At the same time,
 * a background thread copies the two .so assets into the app's files directory and loads them with
 * System.load. isToInit reports whether the asset check passed, and onDestroy releases the
 * floating views that init created.
 */
package com.melrevan;

import android.content.Context;

import com.melrevan.utils.LogUtil;
import com.melrevan.utils.OnSpeedAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AcceleSDK {
	private static AcceleSDK instance = null;

	private AcceleSDK() {

	}

	/**
	 * Creates the instance on the first call, and later calls return that same object.
	 */
	public static AcceleSDK getInstance() {
		if (instance == null) {
			synchronized (AcceleSDK.class) {
				instance = new AcceleSDK();
			}
		}
		return instance;
	}

	// ---------------------------------------- so相关 start ----------------------------------------/
	String[] defaultSo = { "libsubstrate.so", "libbztools.so"
	};

	/**
	 * Filled by copyfile with the paths of complete copies, index-aligned with defaultSo; init loads
	 * them in that order, libsubstrate.so before libbztools.so, and neither unless both are there.
	 */
	private String[] soPath = new String[2];
	// ---------------------------------------- so相关 end ----------------------------------------/

	// ---------------------------------------- 悬浮窗 start ----------------------------------------/
	private Context mActivity;
	private ToolHelperUtils toolHelperUtils;
	// ---------------------------------------- 悬浮窗 end ----------------------------------------/

	private int mCurrentSpeed = 1;
	/**
	 * Whether the chosen speed is applied. While it is false, the native side is left at speed 1.
	 */
	private boolean mStart = false;
	/**
	 * Flipped by onSpeedNum and reported through isSlowSpeed; nothing in this class changes the
	 * speed step because of it.
	 */
	private boolean mIsFineAdjust = false;

	/**
	 * Does nothing unless checkSrcStatus finds bz_drawable, libsubstrate.so and libbztools.so in
	 * the assets root. When it does, mIsInit becomes true, the helper shows its main layout, and
	 * library copying starts off the calling thread. Calling init again builds a new helper in
	 * place of the old one and repeats the copy.
	 */
	public void init(Context context) {
		if (checkSrcStatus(context)) {
			this.mActivity = context;

			mIsInit = true;

			toolHelperUtils = new ToolHelperUtils(context);
			toolHelperUtils.setOnSpeedAciton(new OnSpeedAction() {
				@Override
				public void onSpeedSub() {
					// Steps down by one but never below 0, e.g. 1 -> 0 -> 0. The native side hears
					// of the change only while started.
					mCurrentSpeed = mCurrentSpeed - 1;
					if (mCurrentSpeed < 0) {
						mCurrentSpeed = 0;
					}
					if (mStart) {
						AcceleTool.setSpeed(mCurrentSpeed);
					}
				}

				@Override
				public void onSpeedAdd() {
					// Steps up by one, capped at 10, so a press at 10 leaves it at 10.
					mCurrentSpeed = mCurrentSpeed + 1;
					if (mCurrentSpeed > 10) {
						mCurrentSpeed = 10;
					}
					if (mStart) {
						AcceleTool.setSpeed(mCurrentSpeed);
					}
				}

				@Override
				public void onSpeedNum() {
					mIsFineAdjust = !mIsFineAdjust;
				}

				@Override
				public void onSpeedBtn() {
					// Starting applies the stored speed. Stopping resets the native speed to 1 but
					// keeps mCurrentSpeed for the next start.
					mStart = !mStart;

					if (mStart) {
						AcceleTool.setSpeed(mCurrentSpeed);
					} else {
						AcceleTool.setSpeed(1);
					}
				}

				// The displayed value is the stored speed minus one, so 1 shows 0 and 10 shows 9.
				@Override
				public float getSpeedNum() {
					// speed 0 is shown as the slow-down step
					return mCurrentSpeed == 0 ? -0.5f : (mCurrentSpeed - 1);
				}

				@Override
				public boolean isSlowSpeed() {
					return mIsFineAdjust;
				}

				@Override
				public boolean isStart() {
					return mStart;
				}
			});

			// Copying and loading run on a worker thread, so init returns before the libraries are
			// loaded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					copyfile(AcceleSDK.this.mActivity);
					if (soPath[0] == null || soPath[1] == null) {
						return;// 拷贝失败，不加载
					}
					System.load(soPath[0]);
					System.load(soPath[1]);
					LogUtil.Error("so文件加载成功！");

				}
			}).start();

		}

	}

	/**
	 * Copies each defaultSo asset to the bz folder under the app's private files directory in 1 KB
	 * chunks, overwriting any earlier copy. An IOException on one file is printed, and the loop
	 * moves on to the next file without recording that file's soPath slot.
	 */
	private void copyfile(Context mContext) {
		InputStream in = null;
		FileOutputStream outstream = null;
		String outfilespath = mContext.getFilesDir().getAbsolutePath() + "/bz";
		File outpath = new File(outfilespath);
		if (!outpath.exists()) {
			outpath.mkdirs();
		}

		for (int i = 0; i < defaultSo.length; i++) {
			try {
				in = mContext.getAssets().open(defaultSo[i]);
				outstream = new FileOutputStream(outfilespath + "/" + defaultSo[i]);
				try {
					byte[] buffer = new byte[1024];
					int size = in.read(buffer);
					// read returns -1 at end of stream; the loop also stops on a read of 0 bytes.
					while (size > 0) {
						outstream.write(buffer, 0, size);
						size = in.read(buffer);
					}
					outstream.flush();
					in.close();
					outstream.close();
					soPath[i] = outfilespath + "/" + defaultSo[i];// 拷贝完整才记录，未拷完的不加载
					LogUtil.Error(defaultSo[i] + "拷贝到手机内存成功！");
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes whichever streams were left open when an IOException skipped the inner
				// closes.
				try {
					if (in != null) in.close();
					if (outstream != null) outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Does nothing if init never created the helper.
	 */
	public void onDestroy() {
		if (toolHelperUtils != null) {
			toolHelperUtils.onDestroy();
		}
	}

	/**
	 * Lists only the top level of the assets and scans it once for each required name. An
	 * IOException from the listing counts as missing. Each missing item is logged before false is
	 * returned.
	 */
	private boolean checkSrcStatus(Context mContext) {
		boolean resultDrawable = false;
		boolean resultLibsubstrate = false;
		boolean resultLibbztools = false;
		try {
			String[] files = mContext.getAssets().list("");
			for (String file : files) {
				if ("bz_drawable".equals(file)) {
					resultDrawable = true;
					break;
				}
			}
			for (String file : files) {
				if ("libsubstrate.so".equals(file)) {
					resultLibsubstrate = true;
					break;
				}
			}

			for (String file : files) {
				if ("libbztools.so".equals(file)) {
					resultLibbztools = true;
					break;
				}
			}
			if (resultDrawable && resultLibsubstrate && resultLibbztools) {
				return true;
			} else {
				if (!resultDrawable)
					LogUtil.Error("Loss of bz_drawable folder");
				if (!resultLibsubstrate)
					LogUtil.Error("Loss of libsubstrate.so file");
				if (!resultLibbztools)
					LogUtil.Error("Loss of libbztools.so folder");
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Set only by an init whose asset check passes, and never cleared, not even by onDestroy.
	 */
	private boolean mIsInit = false;

	public boolean isToInit() {
		return mIsInit;
	}

}
