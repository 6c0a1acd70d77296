/*
 * Robolectric tests of the activation dialog that CategoriasActivity shows when the stub server
 * refuses the category list. They cover the phone and TV wording, a code the server rejects, and
 * an expired stored code. Each test starts its own stub server in setUp and stops it in tearDown.
 * The stored code is read from the "DATA" preferences under "id".
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.renvonor.tv.Functions.CategoriasActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Activation when the category list answers 403. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    StubServer server;
    SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = Host.server(true);
        Host.config();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Buttons are looked up afresh each time, because after each step the latest dialog may be a
     * different one.
     */
    private static Button button(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void phoneActivatesAndRejectsACode() {
        Host.device(true);
        CategoriasActivity home = Host.start(CategoriasActivity.class, new Intent());
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Activa tu dispositivo para ver los canales.", Host.dialogText());
        assertEquals("Activar", button(R.id.btn_cancel).getText().toString());
        // The button with id btn_cancel carries the Activar label and opens the activation page
        // rather than cancelling.
        button(R.id.btn_cancel).performClick();
        assertEquals("https://api.tvapp.example/activar", Host.next(home).getDataString());

        assertEquals("Recargar", button(R.id.btn_ok).getText().toString());
        // A long click, not a plain click, reveals the code field; the plain click that follows
        // sends the entered code.
        button(R.id.btn_ok).performLongClick();
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.edtxt_code);
        assertTrue(Host.shown(code));
        code.setText("ABC123");
        button(R.id.btn_ok).performClick();
        assertEquals("Verificando el código: ABC123", Host.dialogText());
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Código invalido.", ShadowToast.getTextOfLatestToast());
        // A rejected code is not stored.
        assertNull(data.getString("id", null));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api.tvapp.example/check/ABC123")));
        // After the rejection the dialog comes back with its reload button.
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Recargar", button(R.id.btn_ok).getText().toString());
    }

    @Test
    public void tvShowsItsMessageWithoutTheActivateButton() {
        Host.device(false);
        Host.start(CategoriasActivity.class, new Intent());
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Activa este televisor desde tu móvil para ver los canales.", Host.dialogText());
        // On TV the activate button is hidden, since the message asks for activation from a phone.
        assertFalse(Host.shown(button(R.id.btn_cancel)));
    }

    @Test
    public void expiredStoredCodeIsRemovedAndTheListReloads() {
        data.edit().putString("id", "VIEJO").commit();
        Host.device(true);
        Host.start(CategoriasActivity.class, new Intent());
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Código de usuario expirado.", ShadowToast.getTextOfLatestToast());
        assertNull(data.getString("id", null));
        // The stored code is sent to the login path, and once it is dropped the category list is
        // requested again.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api.tvapp.example/login/VIEJO")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api.tvapp.example/categories")));
    }
}
