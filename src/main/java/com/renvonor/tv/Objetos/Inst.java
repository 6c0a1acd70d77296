/*
 * Shared screen helpers kept in an AppCompatActivity subclass: spotting a TV-like device, building
 * the app's custom dialog, setting the app-bar title, padding a grid, choosing grid or list,
 * checking connectivity, and turning reversed, dotted Base64 text back into a string. isTV drives
 * the layout choices in setAB, gridConfig and gridOrList. Most helpers work on the Context or
 * Activity they are given rather than on this object, which is why checkApp can create a bare Inst
 * just to reuse showMessage. Only onOptionsItemSelected acts on this instance as a running
 * activity.
 */
package com.renvonor.tv.Objetos;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonor.tv.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class Inst extends AppCompatActivity {
    TextView tvTitleText, phoneTitleText;
    Button okey, act;
    RelativeLayout t_tv, bottom_a;
    /**
     * showMessage overwrites this and the dialog view fields on every call, so one Inst keeps hold
     * of only its latest dialog.
     */
    Dialog dialog;
    TextView mensaje;
    LinearLayout t_ph;
    ImageView back;
    //Detect Device
    public boolean isTV(Context act) {
        // Any single test that passes counts as TV: television UI mode, the TV or leanback
        // feature, no touchscreen, or no telephony. For example, a touch tablet without telephony
        // returns true here.
        UiModeManager uiModeManager = (UiModeManager) act.getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            return true;
        else if (act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION))
            return true;
        else if (act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK))
            return true;
        else if (!act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
            return true;
        else if (!act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            return true;
        else
            return false;
    }
    //Dialog
    public void showMessage(View.OnClickListener clickListener, Activity act, String msj, boolean autom){
        dialog = new Dialog(act);
        // The custom_dialog layout must contain btn_ok, btn_cancel, dialog_message and bottom_a,
        // because the calls below use each looked-up view without a null check.
        dialog.setContentView(R.layout.custom_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(act.getDrawable(R.drawable.background_dialog));
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        okey = dialog.findViewById(R.id.btn_ok);
        // This assigns the act field (the cancel button), not the act parameter; no listener is
        // attached to it here.
        this.act = dialog.findViewById(R.id.btn_cancel);
        mensaje = dialog.findViewById(R.id.dialog_message);
        bottom_a = dialog.findViewById(R.id.bottom_a);
        mensaje.setText(msj);
        // This replaces the earlier setCancelable(false), so autom decides whether back or an
        // outside tap closes the dialog.
        dialog.setCancelable(autom);
        // "online" acts as a marker: it swaps in a connection-error text and shows only the OK
        // button, relabelled and wired to clickListener. Any other message shows the bottom_a row
        // instead, and clickListener goes unused. A null msj throws here.
        if(msj.equals("online")){
            bottom_a.setVisibility(View.GONE); okey.setVisibility(View.VISIBLE);
            mensaje.setText("Error al conectar con el servidor. Comprueba tu conexión a Internet y vuelve a intentar.");
            okey.setText("Reintentar");
            okey.setOnClickListener(clickListener);
            dialog.show();
        }else{
            bottom_a.setVisibility(View.VISIBLE); okey.setVisibility(View.GONE);
        }
        dialog.show();
    }
    /**
     * The context must be an Activity, because checkApp casts it; every listed package is checked
     * in turn, with no early stop on the first hit.
     */
    public void checkCaptureApps(Context context){
        // Each listed package that is installed opens its own non-cancelable dialog through
        // checkApp(), so several can stack.
        checkApp(context, "app.greyshirts.sslcapture");
        checkApp(context, "com.minhui.networkcapture");
        checkApp(context, "com.minhui.networkcapture.pro");
        checkApp(context, "com.minhui.wifianalyzer");
        checkApp(context, "jp.co.taosoftware.android.packetcapture");
        checkApp(context, "jp.co.taosoftware.android.packetcapturepro");
        checkApp(context, "com.guoshi.httpcanary");
        checkApp(context, "com.guoshi.httpcanary.premium");
        checkApp(context, "com.egorovandreyrm.pcapremote");
        checkApp(context, "com.packagesniffer.frtparlak");
        checkApp(context, "com.dans.apps.webd");
        checkApp(context, "com.hsv.freeadblockerbrowser");
        checkApp(context, "org.blokada.alarm.dnschanger");
        checkApp(context, "com.evbadroid.wicapdemo");
        checkApp(context, "com.evbadroid.wicap");
        checkApp(context, "packetGenrator.edu.ae");
        checkApp(context, "com.myprog.netutils");
        checkApp(context, "net.techet.netanalyzerlite.an");
        checkApp(context, "net.techet.netanalyzer.an");
        checkApp(context, "com.emanuelef.remote_capture");
        checkApp(context, "com.egorovandreyrm.pcapremote");
        checkApp(context, "com.emanuelef.remote_capture");
        checkApp(context, "com.secretcodes.geekyitools");
        checkApp(context, "com.evbadroid.proxymon");
        checkApp(context, "com.googlecode.networklog");
        checkApp(context, "com.tunnelworkshop.postern");
        checkApp(context, "com.gorillasoftware.everyproxy");
        checkApp(context, "com.ad.testel");
        checkApp(context, "com.game8.activespliktv");
        checkApp(context, "com.tv.splik");
        checkApp(context, "com.spliktv");
        checkApp(context, "app.telelatino.likano");
    }
    //Verify wether device is connected to the Internet or not return Boolean : true/false
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting already counts as
        // online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which jumps
     * straight to the catch, so the dialog and the true result happen only for installed packages.
     */
    public static boolean checkApp(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            ApplicationInfo applicationInformation = pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
            // getApplicationLabel returns a CharSequence; the cast works only when the label is a
            // plain String.
            final String applicationName = (String) pm.getApplicationLabel(applicationInformation);
            // autom is false and the text is not "online", so this dialog cannot be dismissed and
            // shows the bottom_a row with the OK button hidden.
            new Inst().showMessage(null, (Activity) context, "No está permitido el uso de " + applicationName + ". Para poder continuar disfrutando de nuestro contenido, desinstalala y luego vuelve a iniciar la app. Gracias!", false);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    //Setting Title
    public void setAB(String title, Activity act){
        // Both app-bar variants must exist in the activity layout. The title goes to the TV or
        // phone bar depending on isTV().
        tvTitleText = act.findViewById(R.id.global__appbar_content_name_tv);
        phoneTitleText = act.findViewById(R.id.global__appbar_content_name_ph);
        t_tv = act.findViewById(R.id.global__appbar_content_tv);
        t_ph = act.findViewById(R.id.global__appbar_content_ph);
        back = act.findViewById(R.id.global__appbar_content_back_ph);
        // The listener is attached whatever the device type, and a click finishes the passed
        // activity, not this Inst.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        if(isTV(act)){
            t_tv.setVisibility(View.VISIBLE);
            t_ph.setVisibility(View.GONE);
            tvTitleText.setText(title);
        }else{
            t_ph.setVisibility(View.VISIBLE);
            t_tv.setVisibility(View.GONE);
            phoneTitleText.setText(title);
        }
    }
    /**
     * Bytes are read with charsetName, reversed, stripped of dots, then Base64-decoded by
     * decodeBase64.
     */
    public static String decode(byte[] test, String charsetName) {
        //It is used to decode encoded string
        String text = null;
        try {
            // With an unsupported charsetName, text stays null and the StringBuilder below throws
            // a NullPointerException. Example: "==.QY" reverses to "YQ.==", becomes "YQ==" without
            // dots, and decodes to "a".
            text = new String(test, charsetName);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        //invoke decodeBase64() on the reversed text without dots
        return decodeBase64(new StringBuilder(text).reverse().toString().replace(".", ""));
    }
    /**
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException; the bytes are turned
     * back into text with the platform default charset, which is UTF-8 on Android.
     */
    public static String decodeBase64(String text){
        //It is used to decode a Base64 string
        byte decbytes[] = Base64.decode(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        //converts decoded byte to string format
        return new String(decbytes);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this activity, and the item is still passed to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //GridView Config
    public void gridConfig(Context mContext, GridView gLayout, boolean withOptions){
        // Top padding in dp: 96 on TV, otherwise 102 with the options row, else 64.
        int topPadding;
        if (isTV(mContext)) {
            topPadding = 96;
        }else{
            if(withOptions){
                topPadding = 102;
            }else{
                topPadding = 64;
            }
        }
        // Density is rounded before use, so density 1.5 becomes 2 and the 96 dp TV padding becomes
        // 192 px instead of 144; density 2.75 becomes 3.
        int dp = Math.round(mContext.getResources().getDisplayMetrics().density);
        gLayout.setPadding(5 * dp, topPadding * dp, 5 * dp, 5 * dp);
    }
    //Grid Or List
    public void gridOrList(Context act, GridView grid, LinearLayout list){
        // Both views must be non-null: TV-like devices show only the grid, and all others show
        // only the list.
        if (isTV(act)) {
            grid.setVisibility(View.VISIBLE); list.setVisibility(View.GONE);
        }else{
            list.setVisibility(View.VISIBLE); grid.setVisibility(View.GONE);
        }
    }
}
