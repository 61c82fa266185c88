/*
 * Tests each manager against the UpdateService that StandIn sets up before every test: binding,
 * the not-bound error, and what each request's callbacks receive. Each manager is an anonymous
 * subclass whose callbacks append a short line to mCalls, or packages to mPackages. A test binds
 * through StandIn.bind, sends its requests, calls StandIn.idle to deliver requests and answers,
 * then compares the recorded lines. Some tests change the list the service reads by writing JSON
 * to a temporary file and pointing the update.list system property at it. Without that, the tests
 * expect updates 1.1.0 and 1.2.0-beta and OTA packages 110 and 120.
 */
package com.pelteto.update.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.os.Build;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;
import com.pelteto.update.contract.managers.AbstractManager;
import com.pelteto.update.contract.managers.DeviceRegistrationManager;
import com.pelteto.update.contract.managers.OsVersionManager;
import com.pelteto.update.contract.managers.OtaDownloadManager;
import com.pelteto.update.contract.managers.OtaInstallationManager;
import com.pelteto.update.contract.managers.OtaMetadataManager;
import com.pelteto.update.contract.managers.OtaPreferenceManager;
import com.pelteto.update.contract.managers.UpdateDownloadManager;
import com.pelteto.update.contract.managers.UpdateInstallationManager;
import com.pelteto.update.contract.managers.UpdateMetadataManager;
import com.pelteto.update.contract.models.OtaChannel;
import com.pelteto.update.contract.models.OtaPackage;
import com.pelteto.update.contract.models.UpdatePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner supplies the Android classes, the application and the main looper that
 * binding and message delivery rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * Each test gets a fresh folder, deleted after it, so files written by serve do not carry over
     * to other tests.
     */
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * What the callbacks received, one line each.
     */
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Filled only by the metadata callback; listedPackage reads its first entry.
     */
    private final List<UpdatePackage> mPackages = new ArrayList<>();

    private final OsVersionManager mOsVersion = new OsVersionManager() {
        public void onOsVersion(String osVersion) { mCalls.add("version " + osVersion); }
        public void onError(String error) { mCalls.add("error " + error); }
    };
    private final UpdateMetadataManager mMetadata = new UpdateMetadataManager() {
        public void onUpToDate() { mCalls.add("up to date"); }
        // Packages go to mPackages, not mCalls, so a listed update adds no line to mCalls.
        public void onOsUpdates(List<UpdatePackage> packages) { mPackages.addAll(packages); }
        public void onError(String errorMessage) { mCalls.add("error " + errorMessage); }
    };
    private final UpdateDownloadManager mDownload = new UpdateDownloadManager() {
        public void onDownloadProgress(String updateId, int progress) { mCalls.add("progress " + updateId); }
        public void onDownloadFinished(String updateId) { mCalls.add("finished " + updateId); }
        // The download and installation error callbacks both drop the update id, so an
        // unknown-update error records the same line from each.
        public void onError(String updateId, String error) { mCalls.add("error " + error); }
    };
    private final UpdateInstallationManager mInstallation = new UpdateInstallationManager() {
        public void onInstallationProgress(String updateId, int step, int progress) { mCalls.add("progress " + updateId); }
        public void onRebootRequired(String updateId) { mCalls.add("reboot " + updateId); }
        public void onError(String updateId, String errorMessage) { mCalls.add("error " + errorMessage); }
    };
    private final DeviceRegistrationManager mRegistration = new DeviceRegistrationManager() {
        public void onRegistrationSuccess() { mCalls.add("registered"); }
        // The refusal text is dropped; tests only check that a failure came.
        public void onRegistrationFailure(String errorMessage) { mCalls.add("refused"); }
        public void onRegistrationStatus(boolean isDeviceRegistered) { mCalls.add("status " + isDeviceRegistered); }
    };
    private final OtaMetadataManager mOtas = new OtaMetadataManager() {
        // OTA callbacks record only the package id, so the three OTA managers produce identical
        // lines for the same package and differ only by the order they were asked.
        public void onReceive(OtaPackage otaPackage) { mCalls.add("ota " + otaPackage.getId()); }
        public void onUpToDate() { mCalls.add("up to date"); }
        public void onFailure(String message) { mCalls.add("error " + message); }
    };
    private final OtaDownloadManager mOtaDownload = new OtaDownloadManager() {
        public void onReceive(OtaPackage otaPackage) { mCalls.add("ota " + otaPackage.getId()); }
        public void onUpToDate() { mCalls.add("up to date"); }
        public void onFailure(String message) { mCalls.add("error " + message); }
    };
    private final OtaInstallationManager mOtaInstallation = new OtaInstallationManager() {
        public void onReceive(OtaPackage otaPackage) { mCalls.add("ota " + otaPackage.getId()); }
        public void onUpToDate() { mCalls.add("up to date"); }
        public void onFailure(String message) { mCalls.add("error " + message); }
    };
    /**
     * An empty body is enough, so this manager has no abstract callbacks, and its requests add no
     * line to mCalls.
     */
    private final OtaPreferenceManager mPreferences = new OtaPreferenceManager() {
    };

    @Before
    public void startService() {
        // Runs before each test, so every test binds to a service set up for it and registered for
        // the bind intent.
        StandIn.start();
    }

    @After
    public void resetUpdateList() {
        // System properties are JVM-wide; without clearing, a list written by serve, or the
        // missing path one test sets, would change what later tests receive.
        System.clearProperty("update.list");
    }

    /**
     * The update list that the stand-in serves from now on.
     */
    private void serve(String json) throws Exception {
        // The rule gives a new empty file on each call, so serving twice in one test writes two
        // separate files.
        File list = mFolder.newFile();
        Files.write(list.toPath(), json.getBytes());
        // Tests switch this property between requests and get different answers, so the service
        // reads it for each request rather than once at bind.
        System.setProperty("update.list", list.getPath());
    }

    private UpdatePackage listedPackage() throws Exception {
        // Binds mMetadata itself, so a test that calls this must not bind mMetadata again; a
        // second bind returns false.
        StandIn.bind(mMetadata);
        mMetadata.getOsUpdates(true);
        StandIn.idle();
        // Throws IndexOutOfBoundsException if the served list has no update, since onUpToDate then
        // adds nothing to mPackages.
        return mPackages.get(0);
    }

    @Test
    public void bindsToTheUpdateServiceAndUnbinds() throws Exception {
        // The bind intent names its component explicitly; this pins the package and class every
        // manager binds to.
        assertEquals(new ComponentName("com.pelteto.update", "com.pelteto.update.UpdateService"), MessengerConfig.getServiceBindIntent().getComponent());
        assertFalse(mOsVersion.isServiceBound());

        assertTrue(StandIn.bind(mOsVersion));
        assertTrue(mOsVersion.isServiceBound());
        // A second bind on a bound manager returns false instead of binding again.
        assertFalse("bind while bound", StandIn.bind(mOsVersion));

        // No idle is needed here: isServiceBound turns false as soon as unbind returns.
        mOsVersion.unbind(RuntimeEnvironment.getApplication());
        assertFalse(mOsVersion.isServiceBound());
    }

    @Test
    public void requestsBeforeBindThrowNotBound() {
        // Eleven requests across all nine managers, each sent without a bind.
        List<Runnable> requests = List.of(
                mOsVersion::getOsVersion,
                () -> mMetadata.getOsUpdates(true),
                () -> mDownload.downloadUpdate(null),
                () -> mInstallation.installUpdate("id"),
                () -> mRegistration.registerDevice("licence"),
                mRegistration::isDeviceRegistered,
                mOtas::getOtas,
                mOtaDownload::getOtas,
                mOtaInstallation::getOtas,
                () -> mPreferences.setOtaChannel(OtaChannel.BETA),
                () -> mPreferences.allowWifiOnly(true));
        // downloadUpdate(null) must throw UpdateServiceNotBoundException, not
        // NullPointerException, so the bound check comes before the argument is used; assertThrows
        // fails on any other exception type.
        for (Runnable request : requests) {
            assertThrows(UpdateServiceNotBoundException.class, request::run);
        }
    }

    @Test
    public void readsTheOsVersion() throws Exception {
        StandIn.bind(mOsVersion);
        mOsVersion.getOsVersion();
        StandIn.idle();

        // The only line expected is the Build.VERSION.RELEASE of the Robolectric runtime.
        assertEquals(List.of("version " + Build.VERSION.RELEASE), mCalls);
    }

    @Test
    public void checksForUpdates() throws Exception {
        StandIn.bind(mMetadata);
        // false is the allow-cache flag; the default list still yields two packages.
        mMetadata.getOsUpdates(false);
        StandIn.idle();

        assertEquals(2, mPackages.size());
        // Packages arrive in list order: 1.1.0 first, then 1.2.0-beta.
        assertEquals("1.1.0", mPackages.get(0).getVersion());
        assertEquals("1.2.0-beta", mPackages.get(1).getVersion());
    }

    @Test
    public void updateCheckReportsUpToDateAndUnreadableList() throws Exception {
        StandIn.bind(mMetadata);
        // Served after bind; the new list takes effect on the next request.
        serve("{\"updates\": []}");
        // An empty updates array is answered with onUpToDate, not onOsUpdates with an empty list.
        mMetadata.getOsUpdates(false);
        StandIn.idle();
        // Points at a file that is never created, so this check answers onError with a message
        // starting Update list unreadable.
        System.setProperty("update.list", new File(mFolder.getRoot(), "missing.json").getPath());
        mMetadata.getOsUpdates(false);
        StandIn.idle();

        // Exactly two lines, one answer per request.
        assertEquals(2, mCalls.size());
        assertEquals("up to date", mCalls.get(0));
        assertTrue(mCalls.get(1), mCalls.get(1).startsWith("error Update list unreadable"));
    }

    @Test
    public void downloadsAnUpdate() throws Exception {
        // The id must come from the served list; an id the service does not list gets an error
        // instead.
        String updateId = listedPackage().getUpdateId();
        StandIn.bind(mDownload);
        mDownload.downloadUpdate(mPackages.get(0));
        StandIn.idle();

        // Progress is only checked for presence, since this test fixes no count; finished must be
        // the last line.
        assertTrue(mCalls.contains("progress " + updateId));
        assertEquals("finished " + updateId, mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void installsAnUpdate() throws Exception {
        String updateId = listedPackage().getUpdateId();
        StandIn.bind(mInstallation);
        mInstallation.installUpdate(updateId);
        StandIn.idle();

        assertTrue(mCalls.contains("progress " + updateId));
        // Installation ends with the reboot line, after at least one progress line for the same
        // id.
        assertEquals("reboot " + updateId, mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void downloadAndInstallOfAnUnknownUpdateReportErrors() throws Exception {
        // Parsed with the same Gson settings as the models, so only @Expose fields are read; with
        // only hashSha256 set, getUpdateId still yields an id, one the service does not list.
        UpdatePackage unknown = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"hashSha256\": \"unlisted\"}", UpdatePackage.class);
        StandIn.bind(mDownload);
        StandIn.bind(mInstallation);
        mDownload.downloadUpdate(unknown);
        mInstallation.installUpdate(unknown.getUpdateId());
        StandIn.idle();

        String error = "error Unknown update " + unknown.getUpdateId();
        // Each request fails with the same line, Unknown update followed by the id, and no
        // progress line comes before either error.
        assertEquals(List.of(error, error), mCalls);
    }

    @Test
    public void registrationIsRefusedAndStatusIsFalse() throws Exception {
        StandIn.bind(mRegistration);
        // This licence is refused, the status asked for afterwards is false, and the lines keep
        // the order of the two requests.
        mRegistration.registerDevice("AAAA-BBBB-CCCC");
        mRegistration.isDeviceRegistered();
        StandIn.idle();

        assertEquals(List.of("refused", "status false"), mCalls);
    }

    @Test
    public void everyOtaManagerGetsThePackageOfTheMostStableChannel() throws Exception {
        bindOtaManagers();
        getOtas();

        // With no channel set, each of the three OTA managers receives package 110 exactly once.
        assertEquals(List.of("ota 110", "ota 110", "ota 110"), mCalls);
    }

    @Test
    public void otaPreferencesChooseTheChannel() throws Exception {
        StandIn.bind(mPreferences);
        StandIn.bind(mOtas);
        // The channel and Wi-Fi preferences are sent with no idle before the check, and the
        // service handles them in the order sent, so the check already uses BETA and yields
        // package 120.
        mPreferences.setOtaChannel(OtaChannel.BETA);
        mPreferences.allowWifiOnly(true);
        mOtas.getOtas();
        StandIn.idle();

        assertEquals(List.of("ota 120"), mCalls);
    }

    @Test
    public void otaCheckReportsUpToDateAndAnUnreadableList() throws Exception {
        bindOtaManagers();
        // The OTA list comes from the same update.list file, under the otas key; an empty array
        // gives up to date to each manager.
        serve("{\"otas\": []}");
        getOtas();
        // Truncated JSON, so each of the three managers then gets an Update list unreadable
        // failure.
        serve("{\"otas\": [");
        getOtas();

        // Six lines: three up to date from the first round, then three errors from the second.
        assertEquals(6, mCalls.size());
        assertEquals(List.of("up to date", "up to date", "up to date"), mCalls.subList(0, 3));
        for (String call : mCalls.subList(3, 6)) {
            assertTrue(call, call.startsWith("error Update list unreadable"));
        }
    }

    /**
     * Binds one manager at a time, each waiting for its connection, before any request is sent.
     */
    private void bindOtaManagers() throws Exception {
        StandIn.bind(mOtas);
        StandIn.bind(mOtaDownload);
        StandIn.bind(mOtaInstallation);
    }

    /**
     * All three requests go out before a single idle, which delivers the three answers.
     */
    private void getOtas() {
        mOtas.getOtas();
        mOtaDownload.getOtas();
        mOtaInstallation.getOtas();
        StandIn.idle();
    }

    @Test
    public void handlersDropUnknownCodesAndLeaveOtherManagersReasons() {
        AbstractManager[] managers = {mOsVersion, mMetadata, mDownload, mInstallation, mRegistration, mOtas, mOtaDownload, mOtaInstallation, mPreferences};
        for (AbstractManager manager : managers) {
            manager.handleMessage(Message.obtain(null, -1));
            // values().length is the first code with no ResponseReason, one past the last valid
            // ordinal; -1 above covers the low side.
            manager.handleMessage(Message.obtain(null, MessengerConfig.ResponseReason.values().length));
            // Registration does handle DEVICE_REGISTRATION_STATUS, so it is given an OTA result
            // instead; every other manager gets the registration status.
            MessengerConfig.ResponseReason other = manager == mRegistration
                    ? MessengerConfig.ResponseReason.GET_OTA_RESULT
                    : MessengerConfig.ResponseReason.DEVICE_REGISTRATION_STATUS;
            manager.handleMessage(Message.obtain(null, other.ordinal()));
        }

        assertEquals(List.of(), mCalls);
    }
}
