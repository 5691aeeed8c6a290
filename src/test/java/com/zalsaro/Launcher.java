/*
 * Resolves a view link, passed in the link system property, to the activity that handles it and
 * builds that activity with the link intent. It then spends two seconds running main-looper work
 * and follows the next screen that activity started, again and again. The loop stops when a screen
 * starts nothing or starts an intent without a component. The last screen's visible texts and
 * hints, and those of the latest dialog, are then printed depth-first.
 */
package com.zalsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Starts the app from a link as the system would, follows the screens it opens and prints the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link")));
        // The link must match an activity the manifest declares, since the class name is read from
        // the resolved match.
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = null;
        while (screen != null) {
            activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
            long end = System.currentTimeMillis() + 2000;
            // The condition depends only on the clock, so await keeps idling the main looper for
            // the full 2000 ms while the screen's requests come back.
            AppTestCase.await(() -> System.currentTimeMillis() > end);
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent, such as one for a browser, has no component and ends the chain,
            // but it is still printed as what the last screen opens.
            screen = intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
        }
        System.out.println("Screen: " + activity.getClass().getName() + (intent == null ? "" : ", it opens " + intent));
        print(activity.getWindow().getDecorView());
        if (ShadowDialog.getLatestDialog() != null) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so an empty input still shows what it asks
            // for.
            CharSequence shown = textView.length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        // An AdapterView's rows are rendered anew with getView(i, null, parent), because its
        // children hold only the rows laid out. Other groups print their children in order, and
        // plain views have a count of 0.
        Adapter adapter = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
        for (int i = 0; i < count; i++) {
            print(adapter != null ? adapter.getView(i, null, (ViewGroup) view) : ((ViewGroup) view).getChildAt(i));
        }
    }
}
