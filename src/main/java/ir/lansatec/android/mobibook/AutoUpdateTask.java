/*
 * Runs on its own thread to add, refresh or remove the local auto-update record of the app shown
 * in ApplicationActivity, matched by package name. The constructor copies everything it needs from
 * the activity, so run uses only those values and the application context.
 */
package ir.lansatec.android.mobibook;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.db.LocalAutoUpdateApp;
import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.util.UserSession;

import java.util.List;

/**
 * Keeps the profile app's local auto-update row off the main thread: present and active when
 * auto-update is on, gone when it is off.
 */
public class AutoUpdateTask extends Thread {
	private final Context context;
	private final boolean enabled;
	private final long applicationId;
	private final long userId;
	private final String packageName;
	private final String title;
	private final String writer;
	private final String imageLink;

	public AutoUpdateTask(ApplicationActivity activity, boolean enabled) {
		this.context = activity.getApplicationContext();
		this.enabled = enabled;
		// The app's data is read now, on the main thread.
		ApplicationData app = activity.appData;
		this.applicationId = activity.applicationId;
		this.userId = UserSession.getLoginUserId(activity);
		this.packageName = app.getPackageName();
		this.title = app.getTitle();
		this.writer = app.getPublisher();
		this.imageLink = app.getImage_link();
	}

	@Override
	public void run() {
		// Each run opens its own helper and closes it in finally, whether the work succeeds or
		// throws.
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			Dao<LocalAutoUpdateApp, Integer> dao = helper.getLocalAutoUpdateDao();
			if (enabled) {
				List<LocalAutoUpdateApp> rows = dao.queryBuilder().where()
						.eq("packageName", new SelectArg(SqlType.STRING, packageName)).query();
				// An existing row for the package is reused, so createOrUpdate updates it instead
				// of adding a second row.
				LocalAutoUpdateApp row = rows.isEmpty() ? new LocalAutoUpdateApp() : rows.get(0);
				row.setId(applicationId);
				row.setPackageName(packageName);
				row.setTitle(title);
				row.setWriter(writer);
				row.setImage_link(imageLink);
				row.setUserID(userId);
				row.setActive(true);
				dao.createOrUpdate(row);
			} else {
				DeleteBuilder<LocalAutoUpdateApp, Integer> delete = dao.deleteBuilder();
				// SelectArg binds the package name as a query parameter instead of placing it in
				// the SQL text.
				delete.where().eq("packageName", new SelectArg(SqlType.STRING, packageName));
				delete.delete();
			}
		} catch (Exception e) {
			// Failures are only logged; nothing reports back to the screen.
			ErrorLogger.log(context, e);
		} finally {
			helper.close();
		}
	}
}
