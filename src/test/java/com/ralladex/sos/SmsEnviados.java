package com.ralladex.sos;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Keeps every SMS sent (Robolectric's own shadow keeps only the last one); robolectric.properties sets it
@Implements(SmsManager.class)
public class SmsEnviados {

    /**
     * Synchronized, since HomeFragment sends from its own thread while the test thread reads and
     * clears.
     */
    static final List<String> enviados = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void sendTextMessage(String destino, String centro, String texto, PendingIntent enviado, PendingIntent entregado) {
        // Stored as number, one space, text. For example, "5550101 Ana esta…".
        enviados.add(destino + " " + texto);
    }
}
