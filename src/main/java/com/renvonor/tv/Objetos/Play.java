/*
 * Builds a single-choice dialog of video qualities from the selector's current mapping. The chosen
 * row becomes a selection override on renderer 0; the automatic row clears the overrides instead.
 * It needs a prepared player: before that no mapping exists and nothing opens.
 */
package com.renvonor.tv.Objetos;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Quality menu of the player: "Automática" and each video track that renderer 0 handles. The checked
 * row is kept in TrackMenu.selquality and its label through TrackMenu.setVideoLabel.
 */
public class Play {
    public void showQualities(final Activity activity, final DefaultTrackSelector trackSelector) {
        final List<String> lst = new ArrayList<>();
        // tracks holds [group, track] pairs for rows 1 onward, one index behind lst. If group 0
        // has tracks 0 and 2 handled, lst is Automática, A, C and tracks is [0,0], [0,2], so row 2
        // picks track 2.
        final List<int[]> tracks = new ArrayList<>();
        lst.add("Automática");
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(0);
        for (int k = 0; k < trackGroups.length; k++) {
            for (int l = 0; l < trackGroups.get(k).length; l++) {
                if (mappedTrackInfo.getTrackSupport(0, k, l) == C.FORMAT_HANDLED) {
                    lst.add(new DefaultTrackNameProvider(activity.getResources()).getTrackName(trackGroups.get(k).getFormat(l)));
                    tracks.add(new int[]{k, l});
                }
            }
        }
        final CharSequence[] items = lst.toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        builder.setTitle("Seleccionar Calidad");
        builder.setCancelable(true);
        builder.setSingleChoiceItems(items, TrackMenu.selquality, (dialog, position) -> {
            TrackMenu.selquality = position;
            new TrackMenu().setVideoLabel(String.valueOf(items[position]));
            // Built from the current parameters, so the audio language and renderer settings made
            // by TrackMenu are kept.
            DefaultTrackSelector.Parameters.Builder parameters = trackSelector.getParameters().buildUpon();
            if (position == 0) {
                // Row 0 removes the override and lets the selector choose video tracks adaptively
                // again.
                parameters.clearSelectionOverrides(0);
            } else {
                int[] track = tracks.get(position - 1);
                parameters.setSelectionOverride(0, trackGroups, new DefaultTrackSelector.SelectionOverride(track[0], track[1]));
            }
            trackSelector.setParameters(parameters.build());
            dialog.dismiss();
        });
        builder.create().show();
    }
}
