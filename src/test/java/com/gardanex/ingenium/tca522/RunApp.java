/*
 * Seeds a signed-in teacher into the "Mydata" preferences, launches ActivityLiveClasses and waits
 * for either the list or a toast. It then prints the toast, or a heading followed by the visible
 * texts of each row on screen.
 */
package com.gardanex.ingenium.tca522;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca522.Activity.Teacher.ActivityLiveClasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// Starts the app in its host, Robolectric, against the running backend stand-in (stubs/backend/LiveBackend.java)
// as a signed-in teacher, and prints what the screen lists. Not run by mvn -q test: mvn -q test -Dtest=RunApp
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RunApp {

    @Test
    public void start() throws Exception {
        // commit writes before the activity starts, and the two ids go into the list request.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit().putString("client_user_id", "1")
                .putString("client_client_id", "1").putString("first_name", "Asha").putString("last_name", "Rao").commit();
        ActivityLiveClasses activity = Robolectric.buildActivity(ActivityLiveClasses.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.rv_live_classes);
        // Stops once the adapter is set or any toast appears, since an offline or failed call
        // shows a toast and never sets an adapter, and 400 rounds of 25 ms bound the wait at about
        // ten seconds.
        for (int i = 0; i < 400 && recyclerView.getAdapter() == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets the new adapter's rows be laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : "Live classes:");
        // getChildCount counts only the rows currently laid out, so rows that don't fit on screen
        // are not printed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            System.out.println(" - " + shownText(recyclerView.getChildAt(i)).replace("\n", " "));
        }
    }

    private String shownText(View view) {
        // Texts in hidden views or under a hidden parent are skipped, since isShown checks the
        // whole ancestry, and other leaves that are not groups give nothing.
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + " | " : "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
