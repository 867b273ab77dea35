/*
 * Checks what Application sets up at launch: its static instance, the context handed to Seq, the
 * core's locale, and that the notification provider yields the system service's class.
 */
package com.vellenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;

import go.Seq;

import io.nekohasekai.libbox.Libbox;

import org.junit.Test;

public class ApplicationTest extends AppTestBase {
    @Test
    public void theStartHandsTheContextAndLanguageToTheCore() {
        assertSame(app, Application.instance);
        assertSame(app, Seq.getContext());
        assertEquals("en", Libbox.getLocale());
        assertSame(app.getSystemService(NotificationManager.class).getClass(), Application.notificationManagerProvider.getValue().getClass());
    }
}
