/*
 * Robolectric tests of sign-up, mail login and password recovery, with Host set up before each
 * test. Each test builds an activity, types into its fields by id and clicks. It then waits on
 * toasts, preferences or started intents. BackendServer's request counters and its last printed
 * link show what the server received and would have mailed.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    /**
     * The app's default preferences, where a successful login writes id, mail, password, modulus
     * and exponent; tests check for id to see whether login stored anything.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the sign-up form with the fixed first name "Alex" and clicks confirm, returning at
     * once so each test waits on its own outcome.
     */
    private static InscriptionActivity signUp(String nom, String mail, String pwd, String confirm) {
        InscriptionActivity a = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
        type(a, R.id.nom, nom);
        type(a, R.id.prenom, "Alex");
        type(a, R.id.mail, mail);
        type(a, R.id.password, pwd);
        type(a, R.id.passwordConfirm, confirm);
        a.findViewById(R.id.confirm).performClick();
        return a;
    }

    /**
     * The expected text comes first in equals, so a null toast before any appears just keeps the
     * wait going.
     */
    private static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpConfirmThenLogInStoresKeysAndOpensTutorial() throws Exception {
        InscriptionActivity a = signUp("Durand", "new@example.com", "secret1", "secret1");
        Host.waitFor(a::isFinishing);
        Intent login = Host.started(a);
        assertEquals(LoginMailActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("new@example.com", login.getStringExtra("mail"));
        assertEquals(Util.getEncodedPassword("secret1"), login.getStringExtra("pwd"));
        // The key pairs scheme and path, so this counts HTTPS sign-up calls; the last assertion of
        // the test then shows no sign-up or login went over plain HTTP.
        assertEquals(1, BackendServer.asked("https /user/signin"));
        // Opening the confirmation link the server printed must answer retour 0 before the login
        // below is tried.
        assertEquals(0, Host.get(BackendServer.lastPrintedLink()).getInt("retour"));

        // The login activity gets the intent sign-up produced, with mail and pwd, and logs in by
        // itself with no click, so the test only waits for id to appear.
        LoginMailActivity l = Robolectric.buildActivity(LoginMailActivity.class, login).setup().get();
        Host.waitFor(() -> prefs.contains("id"));
        assertEquals("new@example.com", prefs.getString("mail", null));
        assertEquals(Util.getEncodedPassword("secret1"), prefs.getString("password", null));
        // Util.getKey must build a non-null key from the stored modulus and exponent.
        assertNotNull(Util.getKey(prefs.getString("modulus", null), prefs.getString("exponent", null)));
        assertEquals(TutoActivity.class.getName(), Host.started(l).getComponent().getClassName());
        assertEquals(1, BackendServer.asked("https /user/login"));
        assertEquals(0, BackendServer.asked("http /user/signin") + BackendServer.asked("http /user/login"));
    }

    @Test
    public void signUpWithAKnownMailIsRefused() {
        InscriptionActivity a = signUp("Durand", Host.MAIL, "secret1", "secret1");
        toast("Ce mail existe déjà.");
        assertFalse(a.isFinishing());
    }

    @Test
    public void signUpWithAnEmptyFieldIsRefused() {
        // Checked right after the click with no wait, so the refusal must come before any request
        // is answered.
        signUp("", "new@example.com", "secret1", "secret1");
        assertEquals("Veuillez renseigner tous les champs.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithDifferentPasswordsIsRefused() {
        signUp("Durand", "new@example.com", "secret1", "secret2");
        assertEquals("Vos mots de passent ne correspondent pas.", ShadowToast.getTextOfLatestToast());
    }

    private LoginMailActivity logIn(String mail, String pwd) {
        LoginMailActivity a = Robolectric.buildActivity(LoginMailActivity.class).setup().get();
        type(a, R.id.mail, mail);
        type(a, R.id.pwd, pwd);
        a.findViewById(R.id.buttonConnect).performClick();
        return a;
    }

    @Test
    public void logInAfterTheTutorialOpensHome() {
        // With tuto set to false, login opens HomeActivity rather than the TutoActivity the first
        // test expects.
        prefs.edit().putBoolean("tuto", false).commit();
        LoginMailActivity a = logIn(Host.MAIL, Host.PASSWORD);
        Host.waitFor(() -> prefs.contains("id"));
        assertEquals("u1", prefs.getString("id", null));
        assertEquals(HomeActivity.class.getName(), Host.started(a).getComponent().getClassName());
    }

    @Test
    public void logInWithoutNetworkGivesTheButtonBack() {
        LoginMailActivity a = Robolectric.buildActivity(LoginMailActivity.class).setup().get();
        // The activity's private queue field is swapped after setup, so the click's request fails,
        // and the test then expects the button visible again and the spinner gone.
        ReflectionHelpers.setField(a, "queue", Host.offline());
        type(a, R.id.mail, Host.MAIL);
        type(a, R.id.pwd, Host.PASSWORD);
        a.findViewById(R.id.buttonConnect).performClick();
        Host.waitFor(() -> a.findViewById(R.id.buttonConnect).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void badPasswordIsRefused() {
        LoginMailActivity a = logIn(Host.MAIL, "wrong");
        toast(a.getString(R.string.badLogin));
        assertFalse(prefs.contains("id"));
    }

    @Test
    public void unconfirmedAccountIsAskedToConfirm() {
        logIn("pending@example.com", Host.PASSWORD);
        // String.valueOf turns a missing toast into "null", so contains can be called before any
        // toast appears.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("confirmer votre compte"));
        assertFalse(prefs.contains("id"));
    }

    /**
     * Opens the recovery dialog from the login screen, types the mail into the dialog's own field
     * and confirms.
     */
    private static void recover(String mail) {
        LoginMailActivity a = Robolectric.buildActivity(LoginMailActivity.class).setup().get();
        a.findViewById(R.id.btnRecupPwd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mail)).setText(mail);
        d.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void recoveryOfAKnownMailSendsALink() {
        recover(Host.MAIL);
        toast("Un lien de récupération vous a été envoyé par mail.");
        // The link the server would mail must point to resetPassword.
        assertTrue(BackendServer.lastPrintedLink().contains("resetPassword"));
    }

    @Test
    public void recoveryOfAnUnknownMailIsRefused() {
        recover("nobody@example.com");
        toast("Ce mail n'existe pas.");
    }
}
