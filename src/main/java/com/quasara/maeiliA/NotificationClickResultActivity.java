/*
 * Handles a tap on a push notification. It asks the SDK to mark the message read, then opens
 * MainActivity with the push's app link in the "pushLink" extra. When AppFlags.active is false it
 * first sets AppFlags.ready; otherwise both branches build and start the same intent.
 */
package com.quasara.maeiliA;

import result.ApiResult;
import app.core.LogUtil;
import richpush.NotificationClickActivity;
import app.state.AppFlags;
import com.tms.sdk.api.request.ReadMsgRequest;

import android.content.Intent;
import android.os.Bundle;

public class NotificationClickResultActivity extends NotificationClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int pushMode = getPushMessage().pushMode;
        String link = getAppLinkUrl();

        // set Message Read callback
        LogUtil.logBlock("NotificationClickResultActivity ---- ", "-----");
        // The read result is only logged on success, and the launch below does not depend on it,
        // so a failed read still opens the app.
        readMessage(new ReadMsgRequest.ReadMsgCallback(){
            @Override
            public void onReadResult(ApiResult result) {
                if (result.isSuccess()) {
                    LogUtil.logBlock("NotificationClickResultActivity response---- ", "-----");
                }
            }
        });

        if (!AppFlags.active) {
            // app not alive
            // app 이 메모리에서 완전히 죽었을때

            // 앱을 새로 실행하게 된다.
            AppFlags.ready = true;
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in its task, so the link
            // is delivered to that instance instead of a new copy stacked on top.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.putExtra("pushLink", link);
            LogUtil.logBlock("this bAppRunned === ", "false");
            startActivity(i);
        } else {
            // app alive
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.putExtra("pushLink", link);
            LogUtil.logBlock("this bAppRunned === ", "true");
            startActivity(i);
        }
    }
}
