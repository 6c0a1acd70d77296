/*
 * Starts VideoActivity and VideoTVActivity against the stub server. It checks that both addresses
 * of a channel are requested, how the track menu lists and applies quality, audio and subtitle
 * choices, and how the TV player opens the menu. setUp registers shadow H.264 and AAC decoders and
 * clears the player's decoder cache, so that playback sees exactly those codecs. Each player
 * started through start records its controller, so tearDown can destroy it before the server
 * stops. mapped waits until the track selector has mapped tracks, because the menu lists nothing
 * before that.
 */
package com.renvonor.tv.Functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.common.collect.ImmutableList;
import com.renvonor.tv.Host;
import com.renvonor.tv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The players, their second address and the track menu of TrackMenu and Play. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    StubServer server;
    /**
     * One channel intent shared by the tests. unplayableChannelSaysSo changes url2 on this
     * instance, which touches no other test because JUnit builds a new test object for each test.
     */
    Intent channel = new Intent().putExtra("url", "https://api.streamhub.example/live/caido/master.m3u8")
            .putExtra("url2", "https://api.streamhub.example/live/deportes2/master.m3u8").putExtra("nombre", "Deportes 2")
            .putExtra("ua", "DeportesAgent/2").putExtra("referer", "https://deportes.example/").putExtra("drm", "");

    @Before
    public void setUp() throws Exception {
        // Host.server resets the Remote Config and Picasso singletons and then starts the stub
        // server with activation false.
        server = Host.server(false);
        // The device's decoders: H.264 video and AAC audio.
        CodecProfileLevel baseline = new CodecProfileLevel();
        // The video decoder declares baseline and constrained baseline, both at level 3.1.
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel31;
        CodecProfileLevel constrained = new CodecProfileLevel();
        constrained.profile = CodecProfileLevel.AVCProfileConstrainedBaseline;
        constrained.level = CodecProfileLevel.AVCLevel31;
        // The video decoder declares a 1280 × 720 AVC format with flexible YUV 420 output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new CodecProfileLevel[]{baseline, constrained}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2))
                        .build()).build());
        // The player caches decoder queries, so clearing the cache makes the decoders just added
        // visible instead of a list cached earlier in the process.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /**
     * Controllers of every player started through start, kept so that tearDown can destroy each
     * one.
     */
    final List<ActivityController<? extends VideoActivity>> players = new ArrayList<>();

    @After
    public void tearDown() {
        // Players are destroyed before the server is stopped.
        for (ActivityController<? extends VideoActivity> player : players) {
            player.destroy();
        }
        server.stop();
    }

    private <T extends VideoActivity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> player = Robolectric.buildActivity(screen, intent).setup();
        players.add(player);
        return player.get();
    }

    private static VideoActivity mapped(VideoActivity player) {
        // Polls until the track selector has mapped tracks, because the menu has nothing to list
        // before that.
        Host.until(() -> player.trackSelector.getCurrentMappedTrackInfo() != null);
        return player;
    }

    /**
     * Taps a row, then waits until the latest dialog differs from menu, which makes it the
     * submenu. If no new dialog appears, Host.until fails after 15 s.
     */
    private static AlertDialog choose(AlertDialog menu, int row) {
        shadowOf(menu).clickOnItem(row);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Copies the dialog's item texts into plain strings so they can be compared with
     * assertArrayEquals.
     */
    private static String[] items(AlertDialog dialog) {
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i].toString();
        }
        return texts;
    }

    @Test
    public void phonePlaysTheSecondAddressAndChoosesTracks() {
        VideoActivity player = start(VideoActivity.class, channel);
        // The name view shows the nombre extra.
        assertEquals("Deportes 2", ((TextView) player.findViewById(R.id.nombre)).getText().toString());
        mapped(player);
        // Both url and url2 were requested, each with the channel's user agent and referer.
        assertTrue(server.requests.contains("api.streamhub.example/live/caido/master.m3u8 | DeportesAgent/2 | https://deportes.example/ | null"));
        assertTrue(server.requests.contains("api.streamhub.example/live/deportes2/master.m3u8 | DeportesAgent/2 | https://deportes.example/ | null"));
        DefaultTrackSelector selector = player.trackSelector;

        player.findViewById(R.id.menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The top menu shows each track kind with its current choice: automatic quality, Spanish
        // audio and subtitles off.
        assertArrayEquals(new String[]{"Calidad • Automática", "Audio • Español", "Subtitulos • Desactivado"}, items(menu));
        AlertDialog quality = choose(menu, 0);
        // The quality list holds Automática and two resolutions, the first of which is 320 × 180.
        assertEquals(3, items(quality).length);
        assertEquals("Automática", items(quality)[0]);
        assertTrue(items(quality)[1].startsWith("320 × 180"));
        // Choosing the third entry sets a selection override on renderer 0's track groups. The
        // next menu then reads Calidad • 160 × 90.
        shadowOf(quality).clickOnItem(2);
        assertTrue(selector.getParameters().hasSelectionOverride(0, selector.getCurrentMappedTrackInfo().getTrackGroups(0)));

        player.findViewById(R.id.menu).performClick();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(items(menu)[0].startsWith("Calidad • 160 × 90"));
        // Choosing Automática again clears the override.
        shadowOf(choose(menu, 0)).clickOnItem(0);
        assertFalse(selector.getParameters().hasSelectionOverride(0, selector.getCurrentMappedTrackInfo().getTrackGroups(0)));

        player.findViewById(R.id.menu).performClick();
        // The audio submenu has three entries, the third tagged (en). Choosing it makes en the
        // only preferred audio language.
        AlertDialog audio = choose(ShadowAlertDialog.getLatestAlertDialog(), 1);
        assertEquals(3, items(audio).length);
        assertTrue(items(audio)[2].endsWith("(en)"));
        shadowOf(audio).clickOnItem(2);
        assertEquals(ImmutableList.of("en"), selector.getParameters().preferredAudioLanguages);

        player.findViewById(R.id.menu).performClick();
        // The subtitle submenu has two entries, off and one track. Choosing the track prefers es
        // text and keeps renderer 2 enabled, and choosing off afterwards disables that renderer.
        AlertDialog subtitles = choose(ShadowAlertDialog.getLatestAlertDialog(), 2);
        assertEquals(2, items(subtitles).length);
        shadowOf(subtitles).clickOnItem(1);
        assertEquals(ImmutableList.of("es"), selector.getParameters().preferredTextLanguages);
        assertFalse(selector.getParameters().getRendererDisabled(2));
        player.findViewById(R.id.menu).performClick();
        shadowOf(choose(ShadowAlertDialog.getLatestAlertDialog(), 2)).clickOnItem(0);
        assertTrue(selector.getParameters().getRendererDisabled(2));
    }

    @Test
    public void tvRemoteCentreKeyOpensTheMenu() {
        // The TV player keeps the menu view hidden, and the centre key opens the menu instead.
        VideoTVActivity player = (VideoTVActivity) mapped(start(VideoTVActivity.class, channel));
        assertFalse(Host.shown(player.findViewById(R.id.menu)));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A centre key from a keyboard source leaves the latest dialog unchanged. The same key
        // from a D-pad source is reported as handled and opens the three-row menu.
        KeyEvent keyboard = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        player.dispatchKeyEvent(keyboard);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        KeyEvent remote = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 0, 0, 0, InputDevice.SOURCE_DPAD);
        assertTrue(player.dispatchKeyEvent(remote));
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, items(ShadowAlertDialog.getLatestAlertDialog()).length);
    }

    @Test
    public void unplayableChannelSaysSo() {
        // With url2 set to the literal sin_url, the player shows a toast saying the channel cannot
        // be played.
        VideoActivity player = start(VideoActivity.class, channel.putExtra("url2", "sin_url"));
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No se puede reproducir este canal.", ShadowToast.getTextOfLatestToast());
        // With no tracks mapped, each submenu has nothing to list and opens nothing.
        for (int row = 0; row < 3; row++) {
            player.findViewById(R.id.menu).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(menu).clickOnItem(row);
            assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
