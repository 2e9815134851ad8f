/*
 * Drives FloatManager on a Robolectric activity. It creates a window tagged "ball", hides and
 * shows it, and tries a second create with the same tag. It then dismisses the window. The
 * config's created-result callback and the Kotlin lambda set through FloatCallbacks.Builder both
 * write into one results list, so the order of its entries shows which callbacks ran for each
 * create and with what values.
 */
package renrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import data.FloatCallbacks;
import data.FloatConfig;

/** FloatManager keeps one FloatWindow per tag over the activity's content. */
@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {

    /**
     * Counts only direct children of content whose tag equals the given tag. It proves that the
     * refused duplicate added no second view and that dismissal removed the first one.
     */
    private static int tagged(ViewGroup content, String tag) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (tag.equals(content.getChildAt(i).getTag())) n++;
        }
        return n;
    }

    @Test
    public void windowPerTagShownHiddenDismissedAndDuplicateRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> results = new ArrayList<>();
        FloatConfig config = new FloatConfig();
        config.setFloatTag("ball");
        // Records the ok flag and the tag of the view passed in, or null when no view is passed;
        // on the first create this gives "true ball".
        config.setCallbacks((ok, msg, view) -> results.add(ok + " " + (view == null ? null : view.getTag())));
        FloatManager.INSTANCE.createFloat(activity, config);
        FloatWindow window = FloatManager.INSTANCE.get("ball");
        assertNotNull(window);
        assertEquals(List.of("true ball"), results);
        View view = content.findViewWithTag("ball");
        assertEquals(View.VISIBLE, view.getVisibility());

        FloatManager.INSTANCE.setVisible(false, "ball", true);
        assertEquals(View.GONE, view.getVisibility());
        FloatManager.INSTANCE.setVisible(true, "ball", true);
        assertEquals(View.VISIBLE, view.getVisibility());

        FloatConfig duplicate = new FloatConfig();
        duplicate.setFloatTag("ball");
        // This callback prints the message and the view as they are, so the refusal's message text
        // and its null view both appear in the results.
        duplicate.setCallbacks((ok, msg, v) -> results.add(ok + " " + msg + " " + v));
        FloatCallbacks lambdas = new FloatCallbacks();
        lambdas.setBuilder(new FloatCallbacks.Builder());
        // A Kotlin function type called from Java must return kotlin.Unit, hence the explicit
        // return.
        lambdas.getBuilder().setCreatedResult((ok, msg, v) -> {
            results.add("lambda " + ok + " " + v);
            return kotlin.Unit.INSTANCE;
        });
        duplicate.setFloatCallbacks(lambdas);
        FloatManager.INSTANCE.createFloat(activity, duplicate);
        // The refused create reports false with no view to both callbacks: first the config
        // callback, then the builder's lambda. The window registered under "ball" stays the same
        // object.
        assertEquals(List.of("true ball", "false Tag exception. You need to set different RenroTec tag. null",
                "lambda false null"), results);
        assertSame(window, FloatManager.INSTANCE.get("ball"));
        assertEquals(1, tagged(content, "ball"));

        FloatManager.INSTANCE.dismiss("ball", false);
        // The dismissed view is only gone once the main looper has run its queued work; idling one
        // second lets that work run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, tagged(content, "ball"));
        assertNull(FloatManager.INSTANCE.get("ball"));
    }
}
