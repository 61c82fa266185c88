/*
 * The library's example: an app that talks to the update service through the managers. Robolectric
 * is the Android host here and starts code only through JUnit's runner, so this is one
 * Robolectric-run class; it asserts nothing and prints what the service answers. The service is
 * the stand-in in stubs/. Run it with the README's command.
 */
package com.pelteto.update.contract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelteto.update.UpdateService;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateClientExample {

    /**
     * Bind, unbind and the shadow's service registration all go through this one application
     * instance.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Filled by the metadata callback during the idle after getOsUpdates and read by the download
     * and install steps; it stays empty if the service answers up to date or with an error.
     */
    private final List<UpdatePackage> mPackages = new ArrayList<>();

    /**
     * Steps run strictly one after another: each block binds its managers, sends its requests,
     * then idles so the answers print before the next block begins.
     */
    @Test
    public void run() throws InterruptedException {
        // The host's part: start the service and let the bind intent reach it.
        Intent intent = MessengerConfig.getServiceBindIntent();
        // setupService creates the service and runs its onCreate, so onBind below is called on a
        // created service.
        UpdateService service = Robolectric.setupService(UpdateService.class);
        // Registers the binder returned by onBind with the shadow application for this intent;
        // every manager's bind in this method connects through this registration.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));

        // The callbacks only print, and since answers are delivered during idle(), their lines
        // appear there.
        OsVersionManager osVersion = new OsVersionManager() {
            public void onOsVersion(String osVersion) { print("OS version: " + osVersion); }
            public void onError(String error) { print("OS version error: " + error); }
        };
        // A request before bind throws UpdateServiceNotBoundException, caught here so its message
        // is printed; nothing reaches the service.
        try {
            osVersion.getOsVersion();
        } catch (UpdateServiceNotBoundException e) {
            print("Before bind: " + e.getMessage());
        }
        // bind() returns only once the connection is made, so the request on the next line goes
        // out from a bound manager.
        bind(osVersion);
        osVersion.getOsVersion();
        // Without this idle the request and its answer would stay queued on the main looper and
        // nothing would print before the next step.
        idle();

        UpdateMetadataManager metadata = new UpdateMetadataManager() {
            public void onUpToDate() { print("Up to date"); }
            public void onOsUpdates(List<UpdatePackage> packages) {
                // Kept for the download and install steps below; only the first package is used.
                mPackages.addAll(packages);
                packages.forEach(p -> print("Update: " + p));
            }
            public void onError(String errorMessage) { print("Update check error: " + errorMessage); }
        };
        bind(metadata);
        // true is the allow-cache flag that the metadata request carries.
        metadata.getOsUpdates(true);
        idle();

        UpdateDownloadManager download = new UpdateDownloadManager() {
            public void onDownloadProgress(String updateId, int progress) { print("Download " + updateId + ": " + progress + "%"); }
            public void onDownloadFinished(String updateId) { print("Downloaded " + updateId); }
            public void onError(String updateId, String error) { print("Download error " + updateId + ": " + error); }
        };

        UpdateInstallationManager installation = new UpdateInstallationManager() {
            public void onInstallationProgress(String updateId, int step, int progress) { print("Install " + updateId + " step " + step + ": " + progress + "%"); }
            public void onRebootRequired(String updateId) { print("Reboot required for " + updateId); }
            public void onError(String updateId, String errorMessage) { print("Install error " + updateId + ": " + errorMessage); }
        };
        bind(download);
        bind(installation);
        // Guards get(0): with no listed update the list is empty and get(0) would throw
        // IndexOutOfBoundsException.
        if (!mPackages.isEmpty()) {
            // Download takes the whole package while installation takes only its id; both requests
            // go out before any idle, so their answers all arrive in the idle below.
            download.downloadUpdate(mPackages.get(0));
            installation.installUpdate(mPackages.get(0).getUpdateId());
        }
        // An id that did not come from the update list, so the printed answer shows the service's
        // reply for an unknown update.
        installation.installUpdate("unlisted-0");
        idle();

        DeviceRegistrationManager registration = new DeviceRegistrationManager() {
            public void onRegistrationSuccess() { print("Registered"); }
            public void onRegistrationFailure(String errorMessage) { print("Registration refused: " + errorMessage); }
            public void onRegistrationStatus(boolean isDeviceRegistered) { print("Registered: " + isDeviceRegistered); }
        };
        bind(registration);
        // The licence comes from the licence system property, empty when that property is unset;
        // registration and status both answer in the next idle.
        registration.registerDevice(System.getProperty("licence", ""));
        registration.isDeviceRegistered();
        idle();

        OtaMetadataManager otas = new OtaMetadataManager() {
            public void onReceive(OtaPackage otaPackage) { print("OTA: " + otaPackage); }
            public void onUpToDate() { print("OTA up to date"); }
            public void onFailure(String message) { print("OTA error: " + message); }
        };
        OtaPreferenceManager preferences = new OtaPreferenceManager() {
        };
        bind(otas);
        bind(preferences);
        // First check, under whatever channel the service already uses; the idle below delivers
        // its answer before the channel changes.
        otas.getOtas();
        idle();
        // parseChannelName falls back to LIVE for a name it does not know, so an unknown channel
        // property selects LIVE rather than failing.
        preferences.setOtaChannel(OtaChannel.parseChannelName(System.getProperty("channel", "beta")));
        // The channel request was sent just before this check and the service handles them in the
        // order sent, so this second check already uses the new channel.
        otas.getOtas();
        // The preference manager overrides no callback, so this request and the channel request
        // print nothing of their own.
        preferences.allowWifiOnly(true);
        idle();

        OtaDownloadManager otaDownload = new OtaDownloadManager() {
            public void onReceive(OtaPackage otaPackage) { print("OTA to download: " + otaPackage); }
            public void onUpToDate() { print("No OTA to download"); }
            public void onFailure(String message) { print("OTA download error: " + message); }
        };
        OtaInstallationManager otaInstallation = new OtaInstallationManager() {
            public void onReceive(OtaPackage otaPackage) { print("OTA to install: " + otaPackage); }
            public void onUpToDate() { print("No OTA to install"); }
            public void onFailure(String message) { print("OTA installation error: " + message); }
        };
        bind(otaDownload);
        bind(otaInstallation);
        // Both managers ask the same getOtas question; in ManagersTest each receives the same
        // package as the metadata manager.
        otaDownload.getOtas();
        otaInstallation.getOtas();
        idle();

        // Unbinds all nine managers through AbstractManager, passing the same application that
        // bind used.
        for (AbstractManager manager : new AbstractManager[]{osVersion, metadata, download, installation, registration, otas, preferences, otaDownload, otaInstallation}) {
            manager.unbind(mApp);
        }
        // Only the first manager's state is printed; true means isServiceBound turned false after
        // unbind.
        print("Unbound: " + !osVersion.isServiceBound());
    }

    /**
     * bind waits for the connection callback, which comes on the main thread: call it from a
     * worker thread while the main looper runs.
     */
    private void bind(AbstractManager manager) throws InterruptedException {
        // Anonymous classes have an empty simple name, so the printed name is taken from the class
        // the manager extends; the line is printed on the worker thread once bind returns.
        Thread binding = new Thread(() -> print(manager.getClass().getSuperclass().getSimpleName() + " bound: " + manager.bind(mApp)));
        binding.start();
        // Calling bind on this thread would block the very looper that must deliver the connection
        // callback, so bind would never return; instead this thread keeps idling the main looper
        // while the worker waits.
        while (binding.isAlive()) {
            idle();
            // join(10) waits at most 10 ms per round so the looper is idled again soon; the loop
            // ends once the worker finishes, whether bind returned or threw.
            binding.join(10);
        }
    }

    /**
     * Delivers the requests to the service and its answers to the managers.
     */
    private static void idle() {
        // Runs the queued main-looper tasks inside this call, so the service's handling of
        // requests and the managers' callbacks both happen before it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
