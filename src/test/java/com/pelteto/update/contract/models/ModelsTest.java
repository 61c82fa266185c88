/*
 * Reads the models from JSON with Gson set to skip fields without @Expose, checks how the update
 * id is formed, and checks the channel, type and location parsers and the name and index lists
 * meant for a preference screen. It runs as a plain JUnit test with no Robolectric runner. The
 * parsers are also checked under a Turkish default locale and for the fallback each gives on
 * unknown, out-of-range or null input.
 */
package com.pelteto.update.contract.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Locale;

/**
 * The models as Gson reads them from an update server's JSON, and the parsers of a preference
 * screen.
 */
public class ModelsTest {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static UpdatePackage update(String json) {
        return GSON.fromJson(json, UpdatePackage.class);
    }

    @Test
    public void readsAnUpdatePackageWithItsMetadata() {
        // The tags sit under metadata.user, and property_files under
        // metadata.updateEngineConfig.ab_config is read back through getAbConfig.
        UpdatePackage updatePackage = update("{\"version\": \"2.0\", \"channel\": \"beta\", \"metadata\": {"
                + "\"user\": {\"tags\": [{\"name\": \"security\"}]},"
                + "\"updateEngineConfig\": {\"ab_config\": {\"property_files\": [{\"filename\": \"payload.bin\", \"offset\": 1342, \"size\": 500}],"
                + " \"force_switch_slot\": true}}}}");

        assertEquals(UpdateChannel.BETA, updatePackage.getChannel());
        assertEquals("security", updatePackage.getMetadata().getUserMetadata().getTags().get(0).getName());
        AbConfig abConfig = updatePackage.getMetadata().getUpdateEngineConfig().getAbConfig();
        assertTrue(abConfig.isForceSwitchSlot());
        AbFiles payload = abConfig.getAbConfig().get(0);
        assertEquals("payload.bin", payload.getFilename());
        assertEquals(1342, payload.getOffset());
        assertEquals(500, payload.getSize());

        // An absent name prints as the word null inside quotes, while an absent ab_config prints
        // as bare null; the comparison is exact, so any change to toString breaks it.
        assertEquals("{\"url\": \"u\",\"name\": \"null\",\"ab_config\": null,\"ab_install_type\": \"null\"}",
                GSON.fromJson("{\"url\": \"u\"}", UpdateEngineConfig.class).toString());
    }

    @Test
    public void updateIdJoinsTheSha256WithTheContentHash() {
        String updateId = update("{\"hashSha256\": \"ab12\", \"version\": \"2.0\", \"name\": \"a.zip\"}").getUpdateId();

        // The id is the hashSha256 value, a dash, then digits only.
        assertTrue(updateId, updateId.matches("ab12-\\d+"));
        // Changing the version changes the digits, while changing the name leaves the id
        // unchanged.
        assertNotEquals(updateId, update("{\"hashSha256\": \"ab12\", \"version\": \"2.1\", \"name\": \"a.zip\"}").getUpdateId());
        assertEquals(updateId, update("{\"hashSha256\": \"ab12\", \"version\": \"2.0\", \"name\": \"b.zip\"}").getUpdateId());
    }

    @Test
    public void channelListsAndParsersForAPreferenceScreen() {
        CharSequence[] names = {"Live", "Beta", "Nightly"};
        CharSequence[] indexes = {"0", "1", "2"};
        // Both channel enums give the same names and the index strings 0, 1, 2, in that order.
        assertArrayEquals(names, UpdateChannel.getChannelNames());
        assertArrayEquals(indexes, UpdateChannel.getChannelIndexes());
        assertArrayEquals(names, OtaChannel.getChannelNames());
        assertArrayEquals(indexes, OtaChannel.getChannelIndexes());

        assertEquals(UpdateChannel.BETA, UpdateChannel.parseChannelIndex("1"));
        assertEquals(OtaChannel.NIGHTLY, OtaChannel.parseChannelIndex("2"));
        // Names parse regardless of case: Nightly and beta both match.
        assertEquals(UpdateChannel.NIGHTLY, UpdateChannel.parseChannelName("Nightly"));
        assertEquals(OtaChannel.BETA, OtaChannel.parseChannelName("beta"));
        assertEquals(OtaType.INCREMENTAL, OtaType.parseImageType("incremental"));
        assertEquals(OtaLocation.USB_DRIVE, OtaLocation.parseLocationName("usb_drive"));

        Locale locale = Locale.getDefault();
        // Under a Turkish default locale, case conversion of the letter i differs, so these
        // parsers must not depend on the default locale; the finally block restores the locale for
        // other tests.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            assertEquals(OtaChannel.NIGHTLY, OtaChannel.parseChannelName("nightly"));
            assertEquals(UpdateChannel.LIVE, UpdateChannel.parseChannelName("live"));
            assertEquals(OtaType.INCREMENTAL, OtaType.parseImageType("incremental"));
            assertEquals(OtaLocation.USB_DRIVE, OtaLocation.parseLocationName("usb_drive"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unknownValuesFallBack() {
        // A missing channel gives NIGHTLY for UpdatePackage and an unknown name gives NIGHTLY for
        // UpdateChannel, whereas OtaPackage and OtaChannel fall back to LIVE.
        assertEquals(UpdateChannel.NIGHTLY, update("{}").getChannel());
        assertEquals(UpdateChannel.NIGHTLY, UpdateChannel.parseChannelName("stable"));
        assertEquals(OtaChannel.LIVE, GSON.fromJson("{}", OtaPackage.class).getChannel());
        assertEquals(OtaChannel.LIVE, OtaChannel.parseChannelName("stable"));
        // Out-of-range, negative, non-numeric and null indexes all give LIVE for both enums.
        for (String index : new String[]{"3", "-1", "two", null}) {
            assertEquals(index, UpdateChannel.LIVE, UpdateChannel.parseChannelIndex(index));
            assertEquals(index, OtaChannel.LIVE, OtaChannel.parseChannelIndex(index));
        }
        assertEquals(OtaType.FULL, OtaType.parseImageType("delta"));
        assertEquals(OtaType.FULL, OtaType.parseImageType(null));
        // The location name must keep its underscore; USB drive with a space falls back to
        // WEB_SERVER, as null does.
        assertEquals(OtaLocation.WEB_SERVER, OtaLocation.parseLocationName("USB drive"));
        assertEquals(OtaLocation.WEB_SERVER, OtaLocation.parseLocationName(null));
    }
}
