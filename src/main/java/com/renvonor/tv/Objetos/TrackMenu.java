/*
 * Lets the viewer change ExoPlayer tracks through a chain of AlertDialogs. showMenu lists quality,
 * audio and subtitles with their current labels, and each entry opens a picker that writes new
 * parameters to the DefaultTrackSelector. The labels, the selected rows and the default audio
 * language are static, so they outlast any one TrackMenu until reset() restores the defaults.
 * showMenu must run first on each instance, because it stores the activity and selector that the
 * pickers use.
 */
package com.renvonor.tv.Objetos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

public class TrackMenu {
    /**
     * When true, every dialog uses the activity's own theme and a transparent, centred window
     * instead of the device-default alert theme.
     */
    private boolean transParent = false;
    private boolean autoStop = false;
    private boolean keyEvent = false;
    private int sira=0,say=0,ok = 0;
    /**
     * sound is static but set through this.sound in showMenu, so the language from the latest
     * showMenu call applies to every instance.
     */
    static String asubs, aaudio, avideo, sound;
    /**
     * These row indexes preselect the checked row when a picker opens again, and row 0 is the
     * fixed first entry in each list.
     */
    static int selquality, selsubs, selaudio;
    DefaultTrackSelector trackSelector;
    Activity activity;
    CharSequence[] taudi, tsubs, tvide;
    /**
     * Call this before the first showMenu: until then the static labels are null and the menu
     * prints them as the text null.
     */
    public void reset(){
        asubs="Desactivado"; aaudio="Español"; avideo="Automática";
        selquality=0; selsubs=0; selaudio=0;
    }
    public void showMenu(final Activity activity, final DefaultTrackSelector trackSelector, String sound) {
        this.trackSelector = trackSelector;
        this.activity = activity;
        this.sound = sound;
        final List<String> lst = new ArrayList<>();
        lst.add("Calidad • " + avideo);
        lst.add("Audio • " + aaudio);
        lst.add("Subtitulos • " + asubs);
        if (lst.size() > 0) {
            final CharSequence[] items = lst.toArray(new CharSequence[lst.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            if (transParent) {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setCancelable(true);
            // Row 0 opens the quality picker, row 1 audio and row 2 subtitles; the menu closes
            // after the picker has been opened, and any other index just closes it.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            getVideos();
                            break;
                        case 1:
                            getAudios();
                            break;
                        case 2:
                            getSubtitles();
                            break;
                        case 3:
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });

            if (transParent) {
                AlertDialog alertD = builder.show();
                alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertD.getWindow().setGravity(Gravity.CENTER);
            } else {
                builder.create().show();
            }
        }
    }
    public void offSubTitle() {
        // Renderer 2 is the one getSubtitles reads text tracks from; disabling it stops subtitle
        // output but keeps the preferred text language in the parameters.
        trackSelector.setParameters(trackSelector.getParameters().buildUpon().setRendererDisabled(2, true).build());
    }
    /**
     * Besides choosing the text language, this also enables renderer 3.
     */
    public void onSubTitle(final String lang) {
        trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                .setRendererDisabled(2, false)
                .setRendererDisabled(3, false)
                .setPreferredTextLanguage(lang).build());
    }
    public void getSubtitles() {
        List<String> lst = new ArrayList<>();
        final List<String> sublang = new ArrayList<String>();
        lst.add("Desactivado");
        // No tracks are mapped yet before the player has prepared media: there is nothing to list.
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        // renderer index 2 holds the text tracks
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(2);
        for (int k = 0; k < trackGroups.length; k++) {
            TrackGroup trackgroup = trackGroups.get(k);
            for (int l = 0; l < trackgroup.length; l++) {
                // Only tracks whose support is FORMAT_HANDLED become rows, and sublang grows in
                // step with them after the fixed first row. Example: en handled, fr unsupported,
                // es handled gives the rows Desactivado, en, es, and row 2 picks sublang[1] =
                // "es".
                Boolean isAvailable = mappedTrackInfo.getTrackSupport(2, k, l) == C.FORMAT_HANDLED;
                String trackName = new DefaultTrackNameProvider(activity.getResources()).getTrackName(trackGroups.get(k).getFormat(l));
                Format.toLogString(trackgroup.getFormat(l));
                String langs = trackgroup.getFormat(l).language;
                if(isAvailable){
                    lst.add(trackName + "(" + langs + ")");
                    sublang.add(langs);
                }
            }
        }
        if (lst.size() > 0) {
            tsubs = lst.toArray(new CharSequence[lst.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            if (transParent) {
                builder = new AlertDialog.Builder(activity);
            }
            builder.setTitle("Seleccionar Subtitulos");
            builder.setCancelable(true);
            builder.setSingleChoiceItems(tsubs, selsubs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // Storing the row and its text updates the main menu label and the row that is
                    // checked next time.
                    selsubs = position;
                    asubs = String.valueOf(tsubs[position]);
                    if (position == 0) {
                        offSubTitle();
                    } else {
                        onSubTitle(sublang.get(position - 1));
                    }
                    dialog.dismiss(); // dismiss the alertbox after chose option
                }
            });
            if (transParent) {
                AlertDialog alertD = builder.show();
                alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertD.getWindow().setGravity(Gravity.CENTER);
            } else {
                builder.create().show();
            }
        }
    }
    public void getAudios() {
        final List<String> lst = new ArrayList<>();
        final List<String> audioLangs = new ArrayList<String>();
        // This first row always exists, so the picker opens even when no audio track is handled,
        // and it maps to the sound language.
        lst.add("Español (Default)");
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        // getTrackGroups and getTrackSupport take a renderer index, so C.TRACK_TYPE_AUDIO (value
        // 1) is read here as renderer 1.
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_AUDIO);
        for (int k = 0; k < trackGroups.length; k++) {
            TrackGroup trackgroup = trackGroups.get(k);
            for (int l = 0; l < trackgroup.length; l++) {
                Boolean isAvailable = mappedTrackInfo.getTrackSupport(C.TRACK_TYPE_AUDIO, k, l) == C.FORMAT_HANDLED;
                String trackName = new DefaultTrackNameProvider(activity.getResources()).getTrackName(trackGroups.get(k).getFormat(l));
                Format.toLogString(trackgroup.getFormat(l));
                String audio = trackgroup.getFormat(l).language;
                if(isAvailable){
                    // A track with no language shows as "(null)", and that null is what audioLangs
                    // stores for the row.
                    lst.add(trackName + " (" + audio + ")");
                    audioLangs.add(audio);
                }
            }
        }
        if (lst.size() > 0) {
            taudi = lst.toArray(new CharSequence[lst.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            if (transParent) {
                builder = new AlertDialog.Builder(this.activity);
            }
            builder.setTitle("Seleccionar Audio");
            builder.setCancelable(true);
            builder.setSingleChoiceItems(taudi, selaudio, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    selaudio = position;
                    aaudio = String.valueOf(taudi[position]);
                    // Row 0 uses the language given to showMenu. Rows from 1 map to
                    // audioLangs[position - 1], as with sublang.
                    if(position==0){
                        // Only the preferred audio language changes; renderer enable flags and the
                        // other preferences are carried over by buildUpon.
                        trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(sound).build());
                    }else{
                        trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(audioLangs.get(position-1)).build());
                    }
                    dialog.dismiss(); // dismiss the alertbox after chose option
                }
            });
            if (transParent) {
                AlertDialog alertD = builder.show();
                alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertD.getWindow().setGravity(Gravity.CENTER);
            } else {
                builder.create().show();
            }
        }
    }
    /**
     * Quality selection is handed to Play with the same activity and selector. setVideoLabel sets
     * the label shown in the main menu.
     */
    public void getVideos() {
        new Play().showQualities(activity, trackSelector);
    }
    /**
     * Stored in the static label and shown as "Calidad • selected" the next time showMenu builds
     * its list.
     */
    public void setVideoLabel(String selected) {
        avideo = selected;
    }
}
