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

/**
 * Helpers mostly called on a new Inst() rather than a started activity. Fields are filled per
 * call.
 */
public class Inst extends AppCompatActivity {
    TextView tvTitleText, phoneTitleText;
    Button okey, act;
    RelativeLayout t_tv, bottom_a;
    Dialog dialog;
    TextView mensaje;
    LinearLayout t_ph;
    ImageView back;
    //Detect Device
    public boolean device(Context act) {
        // Counts as TV in TV mode or with the TV/leanback feature. Any device with no touchscreen
        // or no telephony also counts, so a tablet without telephony gets the TV layout.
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
    public void set(View.OnClickListener clickListener, Activity act, String msj, boolean autom){
        // The dialog is first made non-cancelable, but setCancelable(autom) below has the final
        // say.
        dialog = new Dialog(act);
        dialog.setContentView(R.layout.custom_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(act.getDrawable(R.drawable.background_dialog));
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        okey = dialog.findViewById(R.id.btn_ok);
        this.act = dialog.findViewById(R.id.btn_cancel);
        mensaje = dialog.findViewById(R.id.dialog_message);
        bottom_a = dialog.findViewById(R.id.bottom_a);
        mensaje.setText(msj);
        dialog.setCancelable(autom);
        // "online" is a key, not display text. It swaps in the connection-error message and a
        // retry button wired to clickListener. Any other msj is shown as given, with the bottom_a
        // row.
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
    public void quit(Context context){
        // Each listed package that is installed opens its own non-cancelable dialog through app(),
        // so several can stack.
        app(context, "app.greyshirts.sslcapture");
        app(context, "com.minhui.networkcapture");
        app(context, "com.minhui.networkcapture.pro");
        app(context, "com.minhui.wifianalyzer");
        app(context, "jp.co.taosoftware.android.packetcapture");
        app(context, "jp.co.taosoftware.android.packetcapturepro");
        app(context, "com.guoshi.httpcanary");
        app(context, "com.guoshi.httpcanary.premium");
        app(context, "com.egorovandreyrm.pcapremote");
        app(context, "com.packagesniffer.frtparlak");
        app(context, "com.dans.apps.webd");
        app(context, "com.hsv.freeadblockerbrowser");
        app(context, "org.blokada.alarm.dnschanger");
        app(context, "com.evbadroid.wicapdemo");
        app(context, "com.evbadroid.wicap");
        app(context, "packetGenrator.edu.ae");
        app(context, "com.myprog.netutils");
        app(context, "net.techet.netanalyzerlite.an");
        app(context, "net.techet.netanalyzer.an");
        app(context, "com.emanuelef.remote_capture");
        app(context, "com.egorovandreyrm.pcapremote");
        app(context, "com.emanuelef.remote_capture");
        app(context, "com.secretcodes.geekyitools");
        app(context, "com.evbadroid.proxymon");
        app(context, "com.googlecode.networklog");
        app(context, "com.tunnelworkshop.postern");
        app(context, "com.gorillasoftware.everyproxy");
        app(context, "com.ad.testel");
        app(context, "com.game8.activespliktv");
        app(context, "com.tv.splik");
        app(context, "com.spliktv");
        app(context, "app.telelatino.likano");
    }
    //Verify wether device is connected to the Internet or not return Boolean : true/false
    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network still connecting already counts as online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Returns true only when the package is installed, since getPackageInfo throws
     * NameNotFoundException otherwise. context is cast to Activity for the dialog, so it must be
     * one.
     */
    public static boolean app(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            PackageManager packageManagerpi = context.getPackageManager();
            ApplicationInfo applicationInformation = packageManagerpi.getApplicationInfo(name, PackageManager.GET_META_DATA);
            final String applicationName = (String) packageManagerpi.getApplicationLabel(applicationInformation);
            new Inst().set(null, (Activity) context, "No está permitido el uso de " + applicationName + ". Para poder continuar disfrutando de nuestro contenido, desinstalala y luego vuelve a iniciar la app. Gracias!", false);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    //Setting Title
    public void setAB(String tle, Activity act){
        // Both app-bar variants must exist in the activity layout. The title goes to the TV or
        // phone bar depending on device().
        tvTitleText = act.findViewById(R.id.global__appbar_content_name_tv);
        phoneTitleText = act.findViewById(R.id.global__appbar_content_name_ph);
        t_tv = act.findViewById(R.id.global__appbar_content_tv);
        t_ph = act.findViewById(R.id.global__appbar_content_ph);
        back = act.findViewById(R.id.global__appbar_content_back_ph);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        if(new Inst().device(act)){
            t_tv.setVisibility(View.VISIBLE);
            t_ph.setVisibility(View.GONE);
            tvTitleText.setText(tle);
        }else{
            t_ph.setVisibility(View.VISIBLE);
            t_tv.setVisibility(View.GONE);
            phoneTitleText.setText(tle);
        }
    }
    /**
     * Bytes are read with charsetName, reversed, stripped of dots, then Base64-decoded by yut.
     */
    public static String agr(byte[] test, String charsetName) {
        //It is used to decode encoded string
        String text = null;
        try {
            text = new String(test, charsetName);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        //invoke yut() method on the reversed text without dots
        return yut(new StringBuilder(text).reverse().toString().replace(".", ""));
    }
    /**
     * The decoded bytes are turned into a String with the platform default charset.
     */
    public static String yut(String text){
        //It is used to decode a Base64 string
        byte decbytes[] = Base64.decode(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
        //converts decoded byte to string format
        return new String(decbytes);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still passes the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //GridView Config
    public void gridConfig(Context mContext, GridView gLayout, boolean device){
        // Top padding in dp: 96 on TV, otherwise 102 when the device flag is true, else 64.
        int dontRemoveIT;
        if (new Inst().device(mContext)) {
            dontRemoveIT = 96;
        }else{
            if(device){
                dontRemoveIT = 102;
            }else{
                dontRemoveIT = 64;
            }
        }
        // Density is rounded to a whole number. At 2.625 it becomes 3, so 64 dp gives 192 px
        // instead of 168.
        int dp = Math.round(mContext.getResources().getDisplayMetrics().density);
        gLayout.setPadding(5 * dp, dontRemoveIT * dp, 5 * dp, 5 * dp);
    }
    //Grid Or List
    public void gridList2(Context act, GridView embed, LinearLayout list){
        // TV shows the grid and hides the list, and other devices the reverse.
        if (new Inst().device(act)) {
            embed.setVisibility(View.VISIBLE); list.setVisibility(View.GONE);
        }else{
            list.setVisibility(View.VISIBLE); embed.setVisibility(View.GONE);
        }
    }
}
