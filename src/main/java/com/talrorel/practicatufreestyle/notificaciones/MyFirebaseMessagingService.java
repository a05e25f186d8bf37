/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the title, the body, an optional notification id and five optional integers, tipo1 to tipo5,
 * from the payload. It then posts a notification whose tap or action button opens
 * MainComprobandoVersion_Activity with those five values as extras. On API 26 and above it first
 * registers the channel the builder names. Parse and display failures are printed and swallowed
 * rather than propagated.
 */
package com.talrorel.practicatufreestyle.notificaciones;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle.gui._cargando.MainComprobandoVersion_Activity;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        String titulo = "";
        String mensaje = "";

        int id_notificacion = 0;
        int tipo1 = 0;
        int tipo2 = 0;
        int tipo3 = 0;
        int tipo4 = 0;
        int tipo5 = 0;

        try {
            titulo = data.get("title");
            // "~" stands for a line break, so "Hola~Adios" shows as two lines in the expanded
            // BigTextStyle view. A missing body throws here and jumps to the outer catch, which
            // leaves the id and every tipo at 0.
            mensaje = data.get("body").replaceAll("~", "\r\n");

            // A non-numeric id is only printed here, so the random fallback below still runs.
            try {
                if (data.containsKey("id_notificacion"))
                    id_notificacion = Integer.parseInt(data.get("id_notificacion"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // With no usable id, a random one in 0..99,999,999 keeps separate messages from
                // replacing each other in the tray. A repeated server id replaces the notification
                // already shown under it.
                if (id_notificacion == 0)
                    id_notificacion = new Random().nextInt(100000000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These parses share the outer try, so a non-numeric tipo2 leaves tipo2 to tipo5 at 0
            // while tipo1 keeps its value.
            if (data.containsKey("tipo1"))
                tipo1 = Integer.parseInt(data.get("tipo1"));

            if (data.containsKey("tipo2"))
                tipo2 = Integer.parseInt(data.get("tipo2"));

            if (data.containsKey("tipo3"))
                tipo3 = Integer.parseInt(data.get("tipo3"));

            if (data.containsKey("tipo4"))
                tipo4 = Integer.parseInt(data.get("tipo4"));

            if (data.containsKey("tipo5"))
                tipo5 = Integer.parseInt(data.get("tipo5"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The builder and the channel created below use this same id. On API 26+ a notification
        // whose channel does not exist is not shown.
        String id_canal = "channel_id";

        try {
            Context context = getApplicationContext();
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Intent intent = new Intent(context, MainComprobandoVersion_Activity.class);
            // Values travel as strings, so tipo1 = 3 arrives as "3" and any reader must parse it
            // back.
            intent.putExtra("tipo1", "" + tipo1);
            intent.putExtra("tipo2", "" + tipo2);
            intent.putExtra("tipo3", "" + tipo3);
            intent.putExtra("tipo4", "" + tipo4);
            intent.putExtra("tipo5", "" + tipo5);
            // Clears any activities above an existing instance of the target activity in the task
            // instead of stacking them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The action button and the content tap share this one-shot intent, so it can fire
            // only once. Its request code is the notification's id, so each waiting notification
            // keeps its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id_notificacion, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id_canal)
                    .setContentTitle(titulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                    .addAction(R.mipmap.ic_launcher, "Mostrar en la aplicación", pendingIntent)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(titulo)
                    .setLargeIcon(image)
                    .setDefaults(Notification.DEFAULT_VIBRATE);

            builder.setSmallIcon(R.mipmap.ic_launcher);

            // Compatibilidad con api >= 26

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // The channel is registered before notify because on these versions the channel, not
            // the builder, controls importance, lights and vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(id_canal, "channel_name", importance);
                notificationChannel.setDescription("channel description");
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(id_notificacion, builder.build());
        } catch (Exception e) {
            // Also covers a null notification service or a failing icon decode, so the message is
            // dropped apart from the printed trace.
            e.printStackTrace();
        }
    }
}
