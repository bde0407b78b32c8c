/*
 * Runs the app as a device would start it: the launcher activity is resolved from the package
 * manager's launch intent and built through Robolectric. If that activity started another activity
 * with a component, that one is built too. The last screen's decor view is then measured and laid
 * out at a fixed size, printed as an indented tree and drawn into a bitmap. Native graphics mode
 * makes that drawing produce real pixels for the PNG.
 */
package com.beldanex.fans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the manifest's application, then the launcher activity, with
 * -Dlink=URI as the intent's data when given (and then the screen the link leads to); prints the
 * screen's view tree and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The empty default means no link, and the launch intent is then used unchanged.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first activity started is followed, so a link is traced one hop and no further.
        Intent page = shadowOf(activity).getNextStartedActivity();
        if (page != null && page.getComponent() != null) { // the screen the link led to
            System.out.println("launcher: " + cls.getName() + " opened " + page);
            cls = (Class<? extends Activity>) Class.forName(page.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, page).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("application: " + app.getClass().getName() + ", screen: " + cls.getName());
        View root = activity.getWindow().getDecorView();
        // At xhdpi one dp is two pixels, so 360dp by 640dp from the qualifiers gives exactly these
        // 720 by 1280 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory is not created here, and FileOutputStream fails if it is missing;
        // PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints one line per view, depth-first: simple class name, id, a TextView's text and a hidden
     * mark, with each level indented two spaces deeper than its parent.
     */
    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
