package ir.lansatec.android.mobibook.dl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.util.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads apks into the app's files under "downloads/", one background thread per package. The
 * rows (DatabaseHelper.getDlApksDao) follow every step, each status change and progress step is
 * broadcast to the profile and shown in the download notification, and a finished file is handed
 * to the system installer. All instances share the running transfers and one lock.
 */
public class DownloadManager {

	public static final String ACTION_DL_INFO = "ir.lansatec.android.mobibook.ApplicationProfile.DLInfoReceiver";
	private static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
	private static final String EXTRA_STATUS = "EXTRA_STATUS";
	private static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";

	private static final Object LOCK = new Object();
	// running transfers by package name
	private static final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
	// one helper per application (a new application, e.g. a new test, opens its own)
	private static DatabaseHelper helper;
	private static Context helperOwner;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Stores the row and starts its download; a stopped or failed row of the same file resumes. */
	public void enqueue(DownloadingAPK apk) {
		addDownload(apk, DownloadingAPK.DL_TO_BE_STARTED);
	}

	/**
	 * Stores the row with the given DL_* status and, for DL_TO_BE_STARTED or DL_INPROGRESS, starts
	 * the download. A row of this package that is not finished and has the same URL (or the new one
	 * has none) is kept with what it already downloaded; any other row of the package is replaced.
	 */
	public void addDownload(DownloadingAPK apk, int status) {
		synchronized (LOCK) {
			try {
				DownloadingAPK row = find(apk.getPackageName());
				String url = apk.getDlURL();
				boolean sameFile = row != null && row.getStatus() != DownloadingAPK.DL_FINISHED
						&& (url == null || url.length() == 0 || url.equals(row.getDlURL()));
				Transfer running = transfers.get(apk.getPackageName());
				if (sameFile && running != null && !running.cancelled)
					return; // already on its way
				if (!sameFile) {
					cancel(apk.getPackageName());
					if (row != null)
						remove(row);
					row = apk;
					row.setDownloaded(0);
					row.setStatus(status);
					fileOf(row).delete();
					dao().create(row);
				} else {
					row.setStatus(status);
					dao().update(row);
				}
				publish(row);
				if (status == DownloadingAPK.DL_TO_BE_STARTED || status == DownloadingAPK.DL_INPROGRESS) {
					Transfer transfer = new Transfer(row, running);
					transfers.put(row.getPackageName(), transfer);
					transfer.start();
				}
			} catch (SQLException e) {
				ErrorLogger.log(context, e);
			}
		}
	}

	/** Stops the package's download, deletes its row and its file. */
	public void removeDownload(String packageName) {
		synchronized (LOCK) {
			try {
				cancel(packageName);
				DownloadingAPK row = find(packageName);
				if (row != null)
					remove(row);
			} catch (SQLException e) {
				ErrorLogger.log(context, e);
			}
		}
	}

	/** Stops the package's download; its row (unless finished) becomes DL_STOPPED. */
	public void pause(String packageName) {
		synchronized (LOCK) {
			try {
				cancel(packageName);
				DownloadingAPK row = find(packageName);
				if (row == null || row.getStatus() == DownloadingAPK.DL_FINISHED)
					return;
				row.setStatus(DownloadingAPK.DL_STOPPED);
				dao().update(row);
				publish(row);
			} catch (SQLException e) {
				ErrorLogger.log(context, e);
			}
		}
	}

	/** True while the package has a row in DL_INPROGRESS or DL_TO_BE_STARTED. */
	public boolean isDownloading(String packageName) {
		synchronized (LOCK) {
			try {
				DownloadingAPK row = find(packageName);
				return row != null && (row.getStatus() == DownloadingAPK.DL_INPROGRESS
						|| row.getStatus() == DownloadingAPK.DL_TO_BE_STARTED);
			} catch (SQLException e) {
				ErrorLogger.log(context, e);
				return false;
			}
		}
	}

	/** Every download row, newest first (for the downloads screen). */
	public List<DownloadingAPK> getDownloads() {
		synchronized (LOCK) {
			try {
				return dao().queryBuilder().orderBy("date", false).query();
			} catch (SQLException e) {
				ErrorLogger.log(context, e);
				return new ArrayList<DownloadingAPK>();
			}
		}
	}

	/** The file a row downloads into. */
	private File fileOf(DownloadingAPK apk) {
		return new File(context.getFilesDir(), "downloads/" + apk.getFileName());
	}

	public static int percentOf(DownloadingAPK apk) {
		if (apk.getLengh() <= 0)
			return 0;
		return (int) Math.max(0, Math.min(100, apk.getDownloaded() * 100 / apk.getLengh()));
	}

	private Dao<DownloadingAPK, Integer> dao() throws SQLException {
		if (helper == null || helperOwner != context) {
			helper = new DatabaseHelper(context);
			helperOwner = context;
		}
		return helper.getDlApksDao();
	}

	private DownloadingAPK find(String packageName) throws SQLException {
		List<DownloadingAPK> rows = dao().queryForEq("packageName", packageName);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private void remove(DownloadingAPK row) throws SQLException {
		cancel(row.getPackageName());
		dao().delete(dao().queryForEq("packageName", row.getPackageName()));
		fileOf(row).delete();
	}

	private void cancel(String packageName) {
		Transfer transfer = transfers.get(packageName);
		if (transfer != null)
			transfer.cancel();
	}

	/** Broadcasts the row's status and progress and shows it in the download notification. */
	private void publish(DownloadingAPK row) {
		final int status = row.getStatus();
		final int progress = percentOf(row);
		final String packageName = row.getPackageName();
		final String title = row.getTitle();
		final String text = row.getStatusText(context);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_DL_INFO);
				intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
				intent.putExtra(EXTRA_STATUS, status);
				intent.putExtra(EXTRA_PROGRESS, progress);
				context.sendBroadcast(intent);
				NotificationHelper.showDownloadNotification(context, (text + " " + progress + "%").trim(), title);
			}
		});
	}

	private void install(final File file) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					ErrorLogger.log(context, e);
				}
			}
		});
	}

	/** One package's transfer; a row write happens only while the transfer is not cancelled. */
	private class Transfer extends Thread {
		private final DownloadingAPK row;
		private final Transfer previous;
		private volatile boolean cancelled;

		Transfer(DownloadingAPK row, Transfer previous) {
			this.row = row;
			this.previous = previous;
		}

		/** The transfer ends at its next step; no row write happens after this. */
		void cancel() {
			cancelled = true;
		}

		/** Saves and publishes the row unless cancelled; false when cancelled. */
		private boolean save(int status) throws SQLException {
			synchronized (LOCK) {
				if (cancelled)
					return false;
				row.setStatus(status);
				dao().update(row);
				publish(row);
			}
			return true;
		}

		@Override
		public void run() {
			File file = fileOf(row);
			HttpURLConnection connection = null;
			try {
				// a transfer stopped just before this one may still be writing the same file
				if (previous != null)
					previous.join();
				file.getParentFile().mkdirs();
				long have = file.exists() ? file.length() : 0;
				connection = (HttpURLConnection) new URL(row.getDlURL()).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				if (have > 0)
					connection.setRequestProperty("Range", "bytes=" + have + "-");
				int code = connection.getResponseCode();
				if (code == 416 && have > 0) {
					// nothing left to fetch: the whole file is already on disk
					row.setDownloaded(have);
					row.setLengh(have);
					if (save(DownloadingAPK.DL_FINISHED))
						install(file);
					return;
				}
				if (code == HttpURLConnection.HTTP_OK)
					have = 0; // the whole file comes again
				else if (code != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("HTTP " + code + " for " + row.getDlURL());
				long length = connection.getContentLengthLong();
				row.setDownloaded(have);
				row.setLengh(length >= 0 ? have + length : 0);
				if (!save(DownloadingAPK.DL_INPROGRESS))
					return;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file, have > 0);
				try {
					byte[] buffer = new byte[8192];
					int n;
					int shown = percentOf(row);
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						row.addDownloaded(n);
						if (percentOf(row) != shown) {
							shown = percentOf(row);
							if (!save(DownloadingAPK.DL_INPROGRESS))
								return;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled)
					return;
				row.setLengh(row.getDownloaded());
				if (save(DownloadingAPK.DL_FINISHED))
					install(file);
			} catch (Exception e) {
				if (cancelled)
					return;
				ErrorLogger.log(context, e);
				try {
					save(DownloadingAPK.DL_ERROR);
				} catch (SQLException e2) {
					ErrorLogger.log(context, e2);
				}
			} finally {
				synchronized (LOCK) {
					if (transfers.get(row.getPackageName()) == this)
						transfers.remove(row.getPackageName());
				}
				if (connection != null)
					connection.disconnect();
			}
		}
	}
}
