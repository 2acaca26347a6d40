package com.quasara.maeiliA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickResultActivityTest {

    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startPushServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushTapReportsTheReadAndOpensTheLinkInTheShell() throws Exception {
        Intent tap = new Intent()
                .putExtra("i", "m-7")
                .putExtra("notiTitle", "수유 팁")
                .putExtra("notiMsg", "오늘의 팁")
                .putExtra("msgType", "T")
                .putExtra("payload", "{\"l\":\"http://127.0.0.1:18090/tips/7\"}");
        NotificationClickResultActivity click =
                Robolectric.buildActivity(NotificationClickResultActivity.class, tap).setup().get();

        Intent next = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("http://127.0.0.1:18090/tips/7", next.getStringExtra("pushLink"));
        AppTestSupport.waitFor(() -> !server.received("readMsg.m").isEmpty());
        assertTrue(server.received("readMsg.m").get(0).contains("m-7"));

        // the shell opens the link (the splash's loadWebPage)
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.loadWebPage();
        assertEquals("http://127.0.0.1:18090/tips/7",
                shadowOf((WebView) main.findViewById(R.id.main_webView)).getLastLoadedUrl());
    }
}
