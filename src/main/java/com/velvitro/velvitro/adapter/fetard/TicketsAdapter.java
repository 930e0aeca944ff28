/*
 * Fills list rows for tickets. Each row shows a QR code image built from the ticket's code, the
 * holder's first and last name, and the event's name, place and address. It also shows the event
 * date written with French day and month names. The count and the items are read from the list
 * passed in, which is kept by reference.
 */
package com.velvitro.velvitro.adapter.fetard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.velvitro.R;
import com.velvitro.velvitro.Util;
import com.velvitro.velvitro.entity.Ticket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

public class TicketsAdapter extends ArrayAdapter<Ticket> {

    private View row;
    public Context c;
    public ArrayList<Ticket> tickets;

    public TicketsAdapter(Context context, ArrayList<Ticket> soirees) {
        super(context, 0, soirees);
        this.c = context;
        this.tickets = soirees;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Ticket getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        row = convertView;
        if(row == null) {
            row = LayoutInflater.from(c).inflate(R.layout.item_ticket, parent, false);
        }

        // A null entry leaves the row as it was inflated or recycled, with nothing filled in.
        if (tickets.get(position) != null) {

            Ticket ticket = tickets.get(position);
            ImageView qrcode = (ImageView) row.findViewById(R.id.qrcode);
            TextView nom = (TextView) row.findViewById(R.id.nom);
            TextView nomSoiree = (TextView) row.findViewById(R.id.nomSoiree);
            TextView date = (TextView) row.findViewById(R.id.date);
            TextView lieu = (TextView) row.findViewById(R.id.lieu);

            // The colors are ARGB: dark modules are opaque black, and light modules have zero
            // alpha, so whatever is behind the image shows through.
            Bitmap myBitmap = QRCode.from(ticket.qrcode).withColor(0xFF000000, 0x00FF0000).bitmap();
            qrcode.setImageBitmap(myBitmap);

            nom.setText(ticket.prenom + " " + ticket.nom);
            nomSoiree.setText(ticket.soiree.nom);

            lieu.setText(ticket.soiree.lieu + " - " + ticket.soiree.adress);
            Calendar cal = Calendar.getInstance();
            // The date string is parsed by Util and placed in a Calendar so that its fields can be
            // read one by one.
            cal.setTime(Util.getDateFromString(ticket.soiree.date));
            String jour = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.FRENCH);
            String mois = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.FRENCH);
            // Builds the short day name, the day of the month and the short month name, then "à"
            // and the 24-hour time. Minutes are padded to two digits, so 21:05 shows as 21h05.
            date.setText(jour + " " + cal.get(Calendar.DATE) + " " + mois + " à " + cal.get(Calendar.HOUR_OF_DAY) + "h" + String.format("%02d", cal.get(Calendar.MINUTE)));
        }
        return row;
    }
}
