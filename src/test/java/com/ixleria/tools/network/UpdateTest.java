/*
 * Drives Update.doUpdate against a local HTTP server through the address the listener returns.
 * Each case ends either in a dialog shown to the user or in a status the listener reports. The
 * tests follow each server answer (ok, new, outdate, no package, unknown status, dead server) to
 * its dialog or report, and follow an accepted download to the signature check before install.
 * They rely on Robolectric's dialog, package manager and started-activity shadows.
 */
package com.ixleria.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.TestHost;
import com.ixleria.tools.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The version request goes to the listener's server once the fixed server address fails. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Map<String, String> mPages = new HashMap<>();
	private HttpServer mServer;
	private Activity mActivity;
	private String mDir;
	/**
	 * Holds the last updateStatus call as "status useAds showDownloadDlg wall". It is null while
	 * nothing has been reported.
	 */
	private String mReported;

	@Before
	public void setUp() throws Exception {
		mServer = TestHost.serve(mPages);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mDir = mActivity.getCacheDir() + "/upd/";
		String apk = TestHost.url(mServer, "/app.apk");
		mPages.put("/ok", "{\"status\":\"ok\"}");
		// The flag values use mixed case ("True", "FALSE"), and the silent test expects them read
		// without regard to case.
		mPages.put("/flags", "{\"status\":\"ok\",\"wall\":\"True\",\"use_ads\":\"FALSE\",\"download_dlg\":\"false\"}");
		mPages.put("/new", "{\"status\":\"new\",\"version\":\"2.0\",\"desc\":\"Faster\",\"package\":\"" + apk + "\"}");
		// Here the version is a JSON number rather than a string, and the dialog still shows it as
		// "3.1".
		mPages.put("/outdate", "{\"status\":\"outdate\",\"version\":3.1,\"desc\":\"Fixes\",\"package\":\"" + apk + "\"}");
		mPages.put("/nopkg", "{\"status\":\"new\",\"version\":\"2.0\",\"desc\":\"Faster\"}");
		mPages.put("/beta", "{\"status\":\"beta\"}");
		// A new char array is all '\0', so the replace gives 3000 'x' characters, which is a
		// 3000-byte body that is no APK.
		mPages.put("/app.apk", new String(new char[3000]).replace('\0', 'x'));
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** A server that no longer answers. */
	private static String deadServer() throws Exception {
		// The server is stopped before its URL is used, so requests to that port fail to connect.
		HttpServer dead = TestHost.serve(new HashMap<String, String>());
		dead.stop(0);
		return TestHost.url(dead, "/");
	}

	/** Runs doUpdate against path (or a full address); returns the new dialog it shows, or null after a silent report. */
	private Dialog update(String path, boolean silent) throws Exception {
		// Takes the latest dialog before the update, so that a dialog shown by an earlier call is
		// not mistaken for the new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		final String connecting = mActivity.getString(R.string.itools_net_update_connect);
		// A value starting with "/" is a path on the test server; anything else, such as
		// deadServer(), is used as the full address.
		final String addr = path.startsWith("/") ? TestHost.url(mServer, path) : path;
		// The report is cleared first so that waitFor does not stop at the previous call's status.
		mReported = null;
		Update update = new Update(mActivity, mDir);
		if (silent) {
			update.setSilence();
		}
		update.setUpdateListener(new Update.OnUpdateListener() {
			public String getServAddr() {
				return addr;
			}

			public void updateStatus(int status, boolean useAds, boolean showDownloadDlg, boolean wall) {
				mReported = status + " " + useAds + " " + showDownloadDlg + " " + wall;
			}
		});
		update.doUpdate();
		// Waits until either the listener reports or a new dialog other than the connecting one
		// appears. The connecting dialog is skipped because it shows before the server answers.
		TestHost.waitFor(() -> mReported != null || newDialog(before, connecting) != null);
		return newDialog(before, connecting);
	}

	private static Dialog newDialog(Dialog before, String connecting) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only if it differs from the one taken before, is showing, and
		// is not the "connecting" message.
		return d != before && d.isShowing() && !connecting.equals(msg(d)) ? d : null;
	}

	private static String msg(Dialog d) {
		return ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
	}

	private String failed() {
		return mActivity.getString(R.string.itools_net_update_failed);
	}

	/** Accepting a new version downloads it with progress; a file that is no APK fails the check. */
	@Test
	public void acceptedUpdateDownloadsAndRejectsNonApk() throws Exception {
		Dialog confirm = update("/new", false);
		assertEquals("Version: 2.0\nWhat's new:\nFaster", msg(confirm));
		confirm.findViewById(R.id.btn_positive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits for the download thread to close the progress dialog.
		TestHost.waitFor(() -> !progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
		// The 3000-byte file shows as "2K / 2K", which matches whole kilobytes rounded down (3000
		// / 1024 = 2).
		assertEquals("2K / 2K", ((TextView) progress.findViewById(R.id.progress_info)).getText().toString());
		assertEquals(3000, new File(NetTools.getTmpApkFile(mDir)).length());
		// The downloaded file is no APK, so the failure dialog follows and no installer is
		// started.
		assertEquals(failed(), msg(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	/** The host's package manager describes the archive; only the app's own signature opens the installer. */
	@Test
	public void archiveSignedLikeTheAppOpensInstaller() throws Exception {
		ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
		Signature[] own = {new Signature("0a1b2c3d")};
		// Gives the installed app a known signature, so the archive can be compared with it.
		pm.getInternalMutablePackageInfo(mActivity.getPackageName()).signatures = own;
		PackageInfo archive = new PackageInfo();
		archive.packageName = mActivity.getPackageName();
		archive.signatures = new Signature[] {new Signature("99887766")};
		// Makes the package manager describe the downloaded path as this archive, with the same
		// package but a different signature.
		pm.setPackageArchiveInfo(NetTools.getTmpApkFile(mDir), archive);

		update("/new", false).findViewById(R.id.btn_positive).performClick();
		// A signature that differs from the app's ends in the failure dialog.
		TestHost.waitFor(() -> failed().equals(msg(ShadowDialog.getLatestDialog())));
		assertEquals(failed(), msg(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		archive.signatures = own;
		pm.setPackageArchiveInfo(NetTools.getTmpApkFile(mDir), archive);
		update("/new", false).findViewById(R.id.btn_positive).performClick();
		TestHost.waitFor(() -> mReported != null);
		// With matching signatures, the install is reported with the default flags: useAds and
		// showDownloadDlg true, wall false. The flags are defaults because the "/new" page sets
		// none.
		assertEquals(Update.STATUS_INSTALLED + " true true false", mReported);
		Intent install = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(NetTools.getTmpApkFile(mDir))), install.getData());
	}

	@Test
	public void eachAnswerReachesItsDialog() throws Exception {
		Dialog none = update("/ok", false);
		assertEquals(mActivity.getString(R.string.itools_net_update_none), msg(none));
		// For "ok" nothing is reported until the dialog is closed; the negative button then
		// reports STATUS_OK.
		assertNull(mReported);
		none.findViewById(R.id.btn_negative).performClick();
		assertEquals(Update.STATUS_OK + " true true false", mReported);

		Dialog outdate = update("/outdate", false);
		assertEquals(mActivity.getString(R.string.itools_net_update_outdate) + "\n\nVersion: 3.1\nWhat's new:\nFixes",
				msg(outdate));
		outdate.findViewById(R.id.btn_negative).performClick();
		assertEquals(Update.STATUS_OUTDATE + " true true false", mReported);

		assertEquals(failed(), msg(update("/nopkg", false)));
		// An answer with no package fails, and the temporary info file is removed.
		assertFalse(new File(NetTools.getTmpInfoFile(mDir)).exists());
		assertEquals(failed(), msg(update(deadServer(), false)));
	}

	/** Silent mode reports through the listener, except where the default outdate (past 2016) holds. */
	@Test
	public void silentModeReportsStatusAndFlags() throws Exception {
		// With silence on, an "ok" answer shows no dialog and reports the flags from the page:
		// use_ads and download_dlg false, wall true.
		assertNull(update("/flags", true));
		assertEquals(Update.STATUS_OK + " false false true", mReported);
		assertNull(update("/nopkg", true));
		// A new version with no package is reported silently as STATUS_NEW and not as a failure.
		assertEquals(Update.STATUS_NEW + " true true false", mReported);
		// A new version with a package still shows its confirm dialog even in silent mode.
		assertEquals("Version: 2.0\nWhat's new:\nFaster", msg(update("/new", true)));

		// An unknown status, like a dead server, shows the failure dialog and reports nothing,
		// even in silent mode.
		assertEquals(failed(), msg(update("/beta", true)));
		assertNull(mReported);
		assertEquals(failed(), msg(update(deadServer(), true)));
		assertNull(mReported);
	}
}
