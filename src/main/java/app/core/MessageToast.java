package app.core;

import android.content.Context;
import android.widget.Toast;

public class MessageToast {
    private final Context context;

    public MessageToast(Context context) {
        this.context = context;
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public void showMessage(String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
