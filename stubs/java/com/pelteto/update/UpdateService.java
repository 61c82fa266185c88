/*
 * Stand-in for the update service app: the real com.pelteto.update.UpdateService drives the
 * device's own updates and is not part of this project. This one answers the requests of this
 * library's managers with the library's own contracts, computed from the request and from an
 * update list as an update server would send it: stubs/updates.json, or the file that the system
 * property "update.list" names. It stands for the licence server too, so it refuses every
 * registration. Compiled for the tests and the example only.
 */
package com.pelteto.update;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.managers.DeviceRegistrationContract;
import com.pelteto.update.contract.managers.OsVersionContract;
import com.pelteto.update.contract.managers.OtaMetadataContract;
import com.pelteto.update.contract.managers.OtaPreferenceContract;
import com.pelteto.update.contract.managers.UpdateDownloadContract;
import com.pelteto.update.contract.managers.UpdateInstallationContract;
import com.pelteto.update.contract.managers.UpdateMetadataContract;
import com.pelteto.update.contract.models.OtaChannel;
import com.pelteto.update.contract.models.OtaPackage;
import com.pelteto.update.contract.models.UpdatePackage;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.LinkedList;

public class UpdateService extends Service {

    private final String TAG = UpdateService.class.getSimpleName();

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    private UpdateList mCachedList = null;
    private OtaChannel mOtaChannel = OtaChannel.getMostStable();
    private boolean mOnlyWifi = false;

    /**
     * The update list file: what an update server sends.
     */
    static class UpdateList {
        @Expose
        @SerializedName("updates")
        UpdatePackage[] updates = new UpdatePackage[0];

        @Expose
        @SerializedName("otas")
        OtaPackage[] otas = new OtaPackage[0];
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private UpdateList readList() throws IOException {
        try (Reader reader = new FileReader(System.getProperty("update.list", "stubs/updates.json"))) {
            mCachedList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(reader, UpdateList.class);
            return mCachedList;
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private boolean isListed(String updateId) throws IOException {
        return Arrays.stream(readList().updates).anyMatch(p -> p.getUpdateId().equals(updateId));
    }

    private boolean answer(Message msg) {
        MessengerConfig.RequestReason[] reasons = MessengerConfig.RequestReason.values();
        if (msg.what < 0 || msg.what >= reasons.length) {
            Log.e(TAG, "Unknown request " + msg.what);
            return true;
        }
        MessengerConfig.RequestReason reason = reasons[msg.what];
        Bundle payload = msg.getData();

        switch (reason) {
            case GET_OS_VERSION:
                reply(msg, OsVersionContract.OsVersionResultResponse.buildMessage(Build.VERSION.RELEASE));
                break;

            case GET_UPDATES:
                try {
                    boolean allowCache = UpdateMetadataContract.MetadataRequest.extractAllowCache(payload);
                    UpdateList list = allowCache && mCachedList != null ? mCachedList : readList();
                    reply(msg, list.updates.length == 0
                            ? UpdateMetadataContract.MetadataUpToDateResponse.buildMessage()
                            : UpdateMetadataContract.MetadataListResponse.buildMessage(new LinkedList<>(Arrays.asList(list.updates))));
                } catch (IOException e) {
                    reply(msg, UpdateMetadataContract.MetadataErrorResponse.buildMessage("Update list unreadable: " + e.getMessage()));
                }
                break;

            case DOWNLOAD_UPDATE: {
                String updateId = UpdateDownloadContract.DownloadRequest.extractUpdateId(payload);
                try {
                    if (!isListed(updateId)) {
                        reply(msg, UpdateDownloadContract.DownloadErrorResponse.buildMessage(updateId, "Unknown update " + updateId));
                        break;
                    }
                    // Nothing is fetched here, unlike the real service, which drives the device's
                    // own updates. A listed update is only reported at 0, 50 and 100 percent, and
                    // then as downloaded.
                    for (int progress = 0; progress <= 100; progress += 50) {
                        reply(msg, UpdateDownloadContract.DownloadProgressResponse.buildMessage(updateId, progress));
                    }
                    reply(msg, UpdateDownloadContract.DownloadSuccessResponse.buildMessage(updateId));
                } catch (IOException e) {
                    reply(msg, UpdateDownloadContract.DownloadErrorResponse.buildMessage(updateId, "Update list unreadable: " + e.getMessage()));
                }
                break;
            }

            case INSTALL_UPDATE: {
                String updateId = UpdateInstallationContract.InstallationRequest.extractUpdateId(payload);
                try {
                    if (!isListed(updateId)) {
                        reply(msg, UpdateInstallationContract.InstallationErrorResponse.buildMessage(updateId, "Unknown update " + updateId));
                        break;
                    }
                    // step 1 writes the payload, step 2 verifies it
                    for (int step = 1; step <= 2; step++) {
                        reply(msg, UpdateInstallationContract.InstallationProgressResponse.buildMessage(updateId, step, 100));
                    }
                    reply(msg, UpdateInstallationContract.InstallationRebootResponse.buildMessage(updateId));
                } catch (IOException e) {
                    reply(msg, UpdateInstallationContract.InstallationErrorResponse.buildMessage(updateId, "Update list unreadable: " + e.getMessage()));
                }
                break;
            }

            case REGISTER_DEVICE:
                DeviceRegistrationContract.RegistrationRequest.parseUniversalLicense(payload);
                reply(msg, DeviceRegistrationContract.RegistrationErrorResponse.buildMessage("Licence refused: no licence server"));
                break;

            case IS_DEVICE_REGISTERED:
                reply(msg, DeviceRegistrationContract.RegistrationStatusResponse.buildMessage(false));
                break;

            case CHANGE_CHANNEL_PREFERENCE:
                mOtaChannel = OtaChannel.parseChannelName(OtaPreferenceContract.ChannelPreferenceRequest.parseBundle(payload));
                Log.i(TAG, "OTA channel set to " + mOtaChannel);
                break;

            case CHANGE_WIFI_PREFERENCE:
                mOnlyWifi = OtaPreferenceContract.WifiPreferenceRequest.parseBundle(payload);
                Log.i(TAG, "OTA over Wi-Fi only: " + mOnlyWifi);
                break;

            case GET_OTA:
                try {
                    OtaPackage ota = Arrays.stream(readList().otas).filter(p -> p.getChannel() == mOtaChannel).findFirst().orElse(null);
                    reply(msg, ota == null
                            ? OtaMetadataContract.UpToDateResponse.buildMessage()
                            : OtaMetadataContract.OtaMetadataResponse.buildMessage(ota));
                } catch (IOException e) {
                    reply(msg, OtaMetadataContract.MetadataErrorResponse.buildMessage("Update list unreadable: " + e.getMessage()));
                }
                break;

            default:
                Log.w(TAG, "Unanswered request " + reason.name());
                break;
        }
        return true;
    }

    private void reply(Message request, Message response) {
        try {
            request.replyTo.send(response);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed answering " + request.what, e);
        }
    }
}
