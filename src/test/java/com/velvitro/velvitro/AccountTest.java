/*
 * Checks that renaming from the account screen updates the account view, the drawer header and the
 * server. After logging in, the test waits for the header to show the stored name and opens drawer
 * section 4. It then edits the dialog, which comes prefilled with the current surname, and waits
 * for the new name everywhere.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvitro.velvitro.fragments.FragmentAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void editDialogChangesTheNameEverywhere() throws Exception {
        Host.logIn();
        final HomeActivity home = Host.home(new Intent());
        final TextView header = (TextView) home.findViewById(R.id.headerName);
        // The header is filled asynchronously, so it is awaited before the account screen is
        // opened.
        Host.waitFor(() -> header.getText().toString().equals("Lucie Martin"));
        home.onNavigationDrawerItemSelected(4);
        Host.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentAccount);
        final TextView nom = (TextView) home.findViewById(R.id.nom);
        assertEquals("Lucie Martin", nom.getText().toString());
        assertEquals("Mon compte", home.getTitle().toString());

        home.findViewById(R.id.editName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Martin", ((EditText) dialog.findViewById(R.id.nom)).getText().toString());
        ((EditText) dialog.findViewById(R.id.prenom)).setText("Léa");
        ((EditText) dialog.findViewById(R.id.nom)).setText("Petit");
        dialog.findViewById(R.id.confirm).performClick();

        Host.waitFor(() -> nom.getText().toString().equals("Léa Petit"));
        assertEquals("Léa Petit", header.getText().toString());
        // The server's copy for user u1 must hold the new surname as well.
        assertEquals("Petit", Host.get(HTTPUtil.getMyInfos("u1")).getString("nom"));
    }
}
