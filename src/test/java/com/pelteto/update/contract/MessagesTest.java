/*
 * Round-trips each contract message: the result of buildMessage is checked for its what code, and
 * for requests its replyTo, then its data bundle goes through the matching parser, which must give
 * back the value put in. Objects are compared with assertSame, so a parser must return the very
 * instance built, which holds because the bundle is never parceled here. Messages without payload
 * are checked for their code only. The last test feeds each listed parser a null and an empty
 * bundle and expects InvalidUpdatePayloadException each time.
 */
package com.pelteto.update.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig.RequestReason;
import com.pelteto.update.contract.MessengerConfig.ResponseReason;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;
import com.pelteto.update.contract.managers.DeviceRegistrationContract;
import com.pelteto.update.contract.managers.OsVersionContract;
import com.pelteto.update.contract.managers.OtaDownloadContract;
import com.pelteto.update.contract.managers.OtaInstallationContract;
import com.pelteto.update.contract.managers.OtaMetadataContract;
import com.pelteto.update.contract.managers.OtaPreferenceContract;
import com.pelteto.update.contract.managers.UpdateDownloadContract;
import com.pelteto.update.contract.managers.UpdateInstallationContract;
import com.pelteto.update.contract.managers.UpdateMetadataContract;
import com.pelteto.update.contract.models.OtaPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Function;

/**
 * Each buildMessage read back by its own parser, and the parsers' missing payloads.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Nothing is ever sent to it; request tests only check that buildMessage put this instance in
     * replyTo.
     */
    private final Messenger mReply = new Messenger(new Handler(Looper.getMainLooper()));
    /**
     * An empty OtaPackage; only its identity matters, since the OTA parsers are checked with
     * assertSame.
     */
    private final OtaPackage mOta = new OtaPackage();
    /**
     * Its field values are never checked; the GetVersion and DownloadUpdate parsers must return
     * this same instance.
     */
    private final ImageVersion mImage = new ImageVersion("2.0", 1767225600L, 1, "1.0", "LIVE", 1024L, List.of("fixes"), "md5");

    /**
     * Checks the request's what code and replyTo, and gives its payload.
     */
    private Bundle request(Message msg, RequestReason reason) {
        // A message's what code is its reason's ordinal, so reordering RequestReason changes the
        // codes the managers and the service exchange.
        assertEquals(reason.ordinal(), msg.what);
        // replyTo must be the exact Messenger passed to buildMessage.
        assertSame(mReply, msg.replyTo);
        return msg.getData();
    }

    /**
     * Checks the response's what code, and gives its payload.
     */
    private static Bundle response(Message msg, ResponseReason reason) {
        // Responses are built without a Messenger, so only their code is checked here.
        assertEquals(reason.ordinal(), msg.what);
        return msg.getData();
    }

    @Test
    public void otaDownloadMessagesReadBack() {
        // The OTA download request, progress, success and error carry one value each: the package,
        // an int, the package again and an error text.
        assertSame(mOta, OtaDownloadContract.DownloadRequest.parseBundle(request(OtaDownloadContract.DownloadRequest.buildMessage(mReply, mOta), RequestReason.DOWNLOAD_OTA)));
        assertEquals(40, OtaDownloadContract.DownloadProgressResponse.parseBundle(response(OtaDownloadContract.DownloadProgressResponse.buildMessage(40), ResponseReason.DOWNLOAD_OTA_PROGRESS)));
        assertSame(mOta, OtaDownloadContract.DownloadSuccessResponse.parseBundle(response(OtaDownloadContract.DownloadSuccessResponse.buildMessage(mOta), ResponseReason.DOWNLOAD_OTA_SUCCESS)));
        assertEquals("disk full", OtaDownloadContract.DownloadErrorResponse.parseBundle(response(OtaDownloadContract.DownloadErrorResponse.buildMessage("disk full"), ResponseReason.DOWNLOAD_OTA_ERROR)));
    }

    @Test
    public void otaInstallationMessagesReadBack() {
        assertSame(mOta, OtaInstallationContract.InstallationRequest.parseBundle(request(OtaInstallationContract.InstallationRequest.buildMessage(mReply, mOta), RequestReason.INSTALL_OTA)));
        assertEquals(70, OtaInstallationContract.InstallationProgressResponse.parseBundle(response(OtaInstallationContract.InstallationProgressResponse.buildMessage(70), ResponseReason.INSTALL_OTA_PROGRESS)));
        assertEquals("bad slot", OtaInstallationContract.InstallationErrorResponse.parseBundle(response(OtaInstallationContract.InstallationErrorResponse.buildMessage("bad slot"), ResponseReason.INSTALL_OTA_ERROR)));
        // The reboot response has no payload, so only its code is checked.
        response(OtaInstallationContract.InstallationRebootResponse.buildMessage(), ResponseReason.INSTALL_OTA_REBOOT);
    }

    @Test
    public void getVersionMessagesReadBack() {
        // The GetVersion request carries a version string; the found response carries the
        // ImageVersion.
        assertEquals("1.0", GetVersion.Request.parseBundle(request(GetVersion.Request.buildMessage(mReply, "1.0"), RequestReason.GET_VERSION)));
        assertSame(mImage, GetVersion.ResponseUpdateFound.parseBundle(response(GetVersion.ResponseUpdateFound.buildMessage(mImage), ResponseReason.GET_VERSION_UPDATE_FOUND)));
        // Up-to-date and error responses carry nothing beyond their code.
        response(GetVersion.ResponseVersionUpToDate.buildMessage(), ResponseReason.GET_VERSION_UP_TO_DATE);
        response(GetVersion.ResponseVersionError.buildMessage(), ResponseReason.GET_VERSION_ERROR);
    }

    @Test
    public void downloadUpdateMessagesReadBack() {
        assertSame(mImage, DownloadUpdate.Request.parseBundle(request(DownloadUpdate.Request.buildMessage(mReply, mImage), RequestReason.DOWNLOAD_UPDATE)));
        assertEquals(30, DownloadUpdate.ProgressChanged.parseBundle(response(DownloadUpdate.ProgressChanged.buildMessage(30), ResponseReason.DOWNLOAD_UPDATE_PROGRESS_CHANGED)));
        // The success Result holds a path and a validated flag; both must survive the round trip.
        DownloadUpdate.ResponseDownloadSuccess.Result result = DownloadUpdate.ResponseDownloadSuccess.parseBundle(response(
                DownloadUpdate.ResponseDownloadSuccess.buildMessage(new DownloadUpdate.ResponseDownloadSuccess.Result("/data/ota/2.0.zip", true)), ResponseReason.DOWNLOAD_UPDATE_SUCCESS));
        assertEquals("/data/ota/2.0.zip", result.packagePath);
        assertTrue(result.isValidated);
        assertEquals("timeout", DownloadUpdate.ResponseDownloadError.parseBundle(response(DownloadUpdate.ResponseDownloadError.buildMessage("timeout"), ResponseReason.DOWNLOAD_UPDATE_ERROR)));
    }

    @Test
    public void flashUpdateMessagesReadBack() {
        assertEquals("image.zip", FlashUpdate.Request.parseBundle(request(FlashUpdate.Request.buildMessage(mReply, "image.zip"), RequestReason.FLASH_UPDATE)));
        response(FlashUpdate.ResponseFlashError.buildMessage(), ResponseReason.FLASH_UPDATE_ERROR);
    }

    @Test
    public void channelPreferenceReadsBack() {
        // The channel preference travels as an int, here index 2.
        assertEquals(2, ChannelPreference.Request.parseBundle(request(ChannelPreference.Request.buildMessage(mReply, 2), RequestReason.CHANGE_CHANNEL_PREFERENCE)));
    }

    @Test
    public void connectionTypeReadsBack() {
        // The connection preference is a boolean; true must read back as true.
        assertTrue(ConnectionType.Request.parseBundle(request(ConnectionType.Request.buildMessage(mReply, true), RequestReason.CHANGE_CONNECTION_PREFERENCE)));
    }

    @Test
    public void parsersThrowOnAMissingPayload() {
        // Typed extract methods and parseBundle methods are listed together; each must reject a
        // bundle that lacks its key, int and boolean ones included, instead of returning 0 or
        // false.
        List<Function<Bundle, ?>> parsers = List.of(
                OsVersionContract.OsVersionResultResponse::extractOsVersion,
                OsVersionContract.OsVersionErrorResponse::extractErrorMessage,
                UpdateMetadataContract.MetadataRequest::extractAllowCache,
                UpdateMetadataContract.MetadataListResponse::extractUpdateList,
                UpdateMetadataContract.MetadataErrorResponse::extractErrorMessage,
                UpdateDownloadContract.DownloadRequest::extractUpdateId,
                UpdateDownloadContract.DownloadProgressResponse::extractUpdateId,
                UpdateDownloadContract.DownloadProgressResponse::extractDownloadProgress,
                UpdateDownloadContract.DownloadSuccessResponse::extractUpdateId,
                UpdateDownloadContract.DownloadErrorResponse::extractUpdateId,
                UpdateDownloadContract.DownloadErrorResponse::extractErrorMessage,
                UpdateInstallationContract.InstallationRequest::extractUpdateId,
                UpdateInstallationContract.InstallationProgressResponse::extractUpdateId,
                UpdateInstallationContract.InstallationProgressResponse::extractInstallationStep,
                UpdateInstallationContract.InstallationProgressResponse::extractInstallationProgress,
                UpdateInstallationContract.InstallationRebootResponse::extractUpdateId,
                UpdateInstallationContract.InstallationErrorResponse::extractUpdateId,
                UpdateInstallationContract.InstallationErrorResponse::extractErrorMessage,
                DeviceRegistrationContract.RegistrationRequest::parseUniversalLicense,
                DeviceRegistrationContract.RegistrationErrorResponse::extractErrorMessage,
                DeviceRegistrationContract.RegistrationStatusResponse::parseBundle,
                OtaMetadataContract.OtaMetadataResponse::extractOtaList,
                OtaMetadataContract.MetadataErrorResponse::extractErrorMessage,
                OtaPreferenceContract.ChannelPreferenceRequest::parseBundle,
                OtaPreferenceContract.WifiPreferenceRequest::parseBundle,
                OtaDownloadContract.DownloadRequest::parseBundle,
                OtaDownloadContract.DownloadProgressResponse::parseBundle,
                OtaDownloadContract.DownloadSuccessResponse::parseBundle,
                OtaDownloadContract.DownloadErrorResponse::parseBundle,
                OtaInstallationContract.InstallationRequest::parseBundle,
                OtaInstallationContract.InstallationProgressResponse::parseBundle,
                OtaInstallationContract.InstallationErrorResponse::parseBundle,
                GetVersion.Request::parseBundle,
                GetVersion.ResponseUpdateFound::parseBundle,
                DownloadUpdate.Request::parseBundle,
                DownloadUpdate.ProgressChanged::parseBundle,
                DownloadUpdate.ResponseDownloadSuccess::parseBundle,
                DownloadUpdate.ResponseDownloadError::parseBundle,
                FlashUpdate.Request::parseBundle,
                ChannelPreference.Request::parseBundle,
                ConnectionType.Request::parseBundle);
        // Holds the path but no validated flag, so the success parser must also reject a bundle
        // that has only one of its two keys.
        Bundle onlyPath = new Bundle();
        onlyPath.putString("package_path", "/data/ota/2.0.zip");

        for (Function<Bundle, ?> parser : parsers) {
            // A null bundle must give InvalidUpdatePayloadException as well, not a
            // NullPointerException.
            assertThrows(InvalidUpdatePayloadException.class, () -> parser.apply(null));
            assertThrows(InvalidUpdatePayloadException.class, () -> parser.apply(new Bundle()));
        }
        assertThrows(InvalidUpdatePayloadException.class, () -> DownloadUpdate.ResponseDownloadSuccess.parseBundle(onlyPath));
    }
}
